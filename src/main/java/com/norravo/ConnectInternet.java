/*
 * Empty public class in the com.norravo package, with no members or behavior.
 */
package com.norravo;

public class ConnectInternet {
}
