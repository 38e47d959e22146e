/*
 * Checks that the connectivity broadcast toggles the network error strip on the practice page and
 * on a running practice screen. It also checks that the practice page fragment keeps a single
 * registered receiver after its view is rebuilt. network fakes a change by setting the active
 * network and sending the system broadcast.
 */
package com.norravo.yunxinet;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.norravo.yunxinet.activity.MainActivity;
import com.norravo.yunxinet.activity.SimexamActivity;
import com.norravo.yunxinet.fragment.QuestionsFragment;
import com.norravo.yunxinet.util.NetLibs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.norravo.yunxinet.TopicTest.topicPage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NetworkStateTest extends AppHarness {

    /** The system's connectivity broadcast, after the network went up or down. */
    static void network(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a Wi-Fi network the active one, connected or disconnected, before
        // CONNECTIVITY_ACTION is sent.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast, so callers can check views right after
        // the call.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theConnectivityBroadcastShowsAndHidesThePracticePagesAndTheExamsErrorStrip() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The practice screen is built straight from an intent whose data is the server's
        // random-question response, fetched with NetLibs.POST.
        Intent practice = new Intent(RuntimeEnvironment.getApplication(), SimexamActivity.class)
                .putExtra("from", 1).putExtra("type", 1).putExtra("title", "随机练习")
                .putExtra("data", new NetLibs().POST(main, "/front/questions/random", "{\"type\":\"c1\",\"jobname\":\"j1\",\"direc\":\"d1\"}"));
        SimexamActivity exam = Robolectric.buildActivity(SimexamActivity.class, practice).setup().get();
        View pageStrip = main.findViewById(R.id.container).findViewById(R.id.tv_neterror);
        View examStrip = exam.findViewById(R.id.tv_neterror);
        // Only the page strip is checked at the start; after that, both strips must show when
        // disconnected and hide again when connected.
        assertEquals(View.GONE, pageStrip.getVisibility());

        network(false);
        assertEquals(View.VISIBLE, pageStrip.getVisibility());
        assertEquals(View.VISIBLE, examStrip.getVisibility());

        network(true);
        assertEquals(View.GONE, pageStrip.getVisibility());
        assertEquals(View.GONE, examStrip.getVisibility());
    }

    @Test
    public void thePracticePageListensOnceWhenItsViewIsMadeAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QuestionsFragment page = topicPage(main, QuestionsFragment.class);
        // Detaching and then attaching with commitNow destroys and recreates the fragment's view
        // at once.
        main.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        int listening = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Receivers created inside QuestionsFragment are nested classes, so their enclosing
            // class identifies them.
            listening += w.broadcastReceiver.getClass().getEnclosingClass() == QuestionsFragment.class ? 1 : 0;
        }
        // A count of exactly one means the receiver from the first view did not stay registered
        // beside the new one.
        assertEquals(1, listening);
        network(false);
        // The rebuilt view must still react to the broadcast.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.tv_neterror).getVisibility());
    }
}
