// Stand-in for the app's server, not part of the app: the tests start it in-process and the README's
// start command runs it on its own. This file holds the in-memory store loaded from the seed
// (stubs/seed.json, or the file named by the system property stub.seed).
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Everything the server knows. Fields are public so tests can read and set them directly (the only
 * way to give a user points or a membership); every change made through the HTTP API goes through
 * StubServer, which holds the lock on this object while it works.
 */
public class Store {
    /** Points one sign-in adds; one sign-in per calendar day. */
    public static final int SIGN_POINTS = 5;
    /** Question searches a user may run per calendar day. */
    public static final int SEARCHES_PER_DAY = 5;
    /** Most questions in one practice paper. */
    public static final int PRACTICE_SIZE = 20;
    /** Lifetime of a session, sent as the cookie's expires. */
    public static final long SESSION_LIFETIME_MS = 7L * 24 * 3600 * 1000;
    public static final long DAY_MS = 24L * 3600 * 1000;
    public static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    // ---- seed records (field names as in seed.json) ----
    public static class Category { public String _id, typename, introduce; public List<String> keyinfo = new ArrayList<>(); }
    public static class Job { public String _id, jobsname, introduce; public List<String> keyinfo = new ArrayList<>(), directionlist = new ArrayList<>(), typelist = new ArrayList<>(); }
    public static class Direction { public String _id, dirname, introduce; public List<String> keyinfo = new ArrayList<>(); }
    /** cat/job/direc: the category, job and direction ids; type: "1" judge T/F, "2" single, "3" multiple, "4"/"5" text. */
    public static class Question { public String _id, cat, job, direc, type, ques, options = "", refanswer; }
    public static class TypeRule { public String qtype; public int count; public int score; }
    /** How createpaper builds an exam: papertime in minutes, per question type a count and a score. */
    public static class ExamRule { public int papertime; public List<TypeRule> types = new ArrayList<>(); }
    public static class Notice { public String _id, title, createtime, cont; public List<String> post = new ArrayList<>(); public int clicks; }
    public static class Interest { public String _id, title; }
    public static class Collection { public String _id, title, xingqu, addtime; }
    public static class Topic { public String _id, collid, title, content, addtime, author; public int clickcount, likes; public List<String> tag = new ArrayList<>(); }
    public static class Reply { public String _id, reluser, relusername, reluserphoto, replyTarget, replyTargetname, addtime, content, parentid, topicid; public int likes; }
    public static class MemberItem { public String title, type, descript; public int price, days; public List<String> cont = new ArrayList<>(); }
    public static class Version { public String val, eidition, uptype, name; }

    public static class User {
        public String _id, icard, password, uname, tel, invitecode, photo;
        // Runtime state. transient: never read from the seed, so every user starts with 0 points
        // and no membership. Tests may set these fields directly.
        public transient int integral;
        public transient long memberStart, memberEnd;            // ms; a membership runs while memberEnd > now
        public transient String signDay = "";                    // yyyy-MM-dd of the last sign-in
        public transient String searchDay = "";                  // yyyy-MM-dd that searchCount belongs to
        public transient int searchCount;                        // searches used on searchDay
        public transient Map<String, Answers> history = new HashMap<>();   // question id -> answers given
        public transient List<Finished> papers = new ArrayList<>();       // finished exams, oldest first
        public transient List<String> interests = new ArrayList<>();
        public transient Set<String> readNotices = new HashSet<>();
        public transient Set<String> liked = new HashSet<>();             // reply ids liked

        public boolean memberRunning(long now) { return memberEnd > now; }
        public int searchesLeft(String today) { return today.equals(searchDay) ? Math.max(0, SEARCHES_PER_DAY - searchCount) : SEARCHES_PER_DAY; }
    }

    /** One user's answers to one question. */
    public static class Answers { public int right, wrong; public String last = ""; }

    /** A drawn paper: an exam (createpaper) or a practice set (random/notdo/errcoll/errprone). */
    public static class Paper {
        public String _id, cat, job, direc, session;
        public boolean exam;
        public User user;
        public int papertime;
        public long start;
        public List<TypeRule> qtypes = new ArrayList<>();   // per type in question order
        public List<Question> questions = new ArrayList<>();
        public String[] answers;                             // exam answers by position, "" = none
    }

    /** A scored exam (practiceend). */
    public static class Finished {
        public String _id;
        public Paper paper;
        public int allscore, correctrate, corrcount, errcount, utime;
        public long etime;
    }

    public static class Report { public String user, quesid, question, text, time; }

    public static class Session {
        public final String id;
        public final long start;
        public User user;
        public Paper exam;        // the current exam, set by createpaper, cleared by practiceend
        public Paper shown;       // the paper on the user's screen: the practice set last drawn or the exam last fetched
        public List<String> interests = new ArrayList<>();   // used while logged out
        public Set<String> readNotices = new HashSet<>();    // used while logged out
        Session(String id, long start) { this.id = id; this.start = start; }
        public List<String> interests() { return user != null ? user.interests : interests; }
        public Set<String> readNotices() { return user != null ? user.readNotices : readNotices; }
    }

    /** The seed file's shape. */
    static class Seed {
        List<Category> categories = new ArrayList<>();
        List<Job> jobs = new ArrayList<>();
        List<Direction> directions = new ArrayList<>();
        ExamRule examrule = new ExamRule();
        List<Question> questions = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Notice> notices = new ArrayList<>(), news = new ArrayList<>();
        List<Interest> interests = new ArrayList<>();
        List<Collection> collections = new ArrayList<>();
        List<Topic> topics = new ArrayList<>();
        List<Reply> replies = new ArrayList<>();
        List<MemberItem> members = new ArrayList<>();
        Version version = new Version();
    }

    public final Path seedFile;
    public final List<Category> categories;
    public final List<Job> jobs;
    public final List<Direction> directions;
    public final ExamRule examRule;
    public final List<Question> questions;
    public final List<User> users;
    public final List<Notice> notices, news;
    public final List<Interest> interests;
    public final List<Collection> collections;
    public final List<Topic> topics;
    public final List<Reply> replies;
    public final List<MemberItem> members;
    public final Version version;
    public final List<Report> reports = new ArrayList<>();
    public final Map<String, Paper> papers = new HashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private int seq = 1000;

    public Store(Path seedFile) throws IOException {
        this.seedFile = seedFile;
        Seed s = new Gson().fromJson(Files.readString(seedFile, StandardCharsets.UTF_8), Seed.class);
        categories = s.categories; jobs = s.jobs; directions = s.directions; examRule = s.examrule;
        questions = s.questions; users = s.users; notices = s.notices; news = s.news;
        interests = s.interests; collections = s.collections; topics = s.topics; replies = s.replies;
        members = s.members; version = s.version;
    }

    // ---- look-ups ----
    /** The seeded user with this icard, or null. */
    public User user(String icard) { for (User u : users) if (u.icard.equals(icard)) return u; return null; }
    public User userById(String id) { for (User u : users) if (u._id.equals(id)) return u; return null; }
    public Category category(String id) { for (Category c : categories) if (c._id.equals(id)) return c; return null; }
    public Job job(String id) { for (Job j : jobs) if (j._id.equals(id)) return j; return null; }
    public Direction direction(String id) { for (Direction d : directions) if (d._id.equals(id)) return d; return null; }
    public Question question(String id) { for (Question q : questions) if (q._id.equals(id)) return q; return null; }
    public Notice notice(String id) { for (Notice n : notices) if (n._id.equals(id)) return n; return null; }
    public Topic topic(String id) { for (Topic t : topics) if (t._id.equals(id)) return t; return null; }
    public Reply reply(String id) { for (Reply r : replies) if (r._id.equals(id)) return r; return null; }
    public Collection collection(String id) { for (Collection c : collections) if (c._id.equals(id)) return c; return null; }
    public TypeRule rule(String qtype) { for (TypeRule r : examRule.types) if (r.qtype.equals(qtype)) return r; return null; }

    /** Questions of one category/job/direction. */
    public List<Question> bank(String cat, String job, String direc) {
        List<Question> out = new ArrayList<>();
        for (Question q : questions)
            if (q.cat.equals(cat) && q.job.equals(job) && q.direc.equals(direc)) out.add(q);
        return out;
    }

    /** Wrong answers to each question, summed over all users. */
    public Map<String, Integer> wrongCounts() {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (User u : users)
            for (Map.Entry<String, Answers> e : u.history.entrySet())
                if (e.getValue().wrong > 0) out.merge(e.getKey(), e.getValue().wrong, Integer::sum);
        return out;
    }

    public String nextId(String prefix) { return prefix + (++seq); }

    // ---- time: through Date/LocalDate, because the Robolectric sandbox rewrites the System clock calls ----
    public static long now() { return new Date().getTime(); }
    public static String today() { return LocalDate.now().toString(); }
    public static String minuteNow() { return LocalDateTime.now().format(MINUTE); }

    // ---- answers ----
    /** Whether answer matches the question's reference answer (letters of a multiple choice in any order). */
    public static boolean correct(Question q, String answer) {
        if (answer == null || answer.trim().isEmpty()) return false;
        String a = answer.trim(), r = q.refanswer == null ? "" : q.refanswer.trim();
        if ("1".equals(q.type) || "2".equals(q.type) || "3".equals(q.type)) {
            a = sortLetters(a.toUpperCase()); r = sortLetters(r.toUpperCase());
        }
        return a.equals(r);
    }

    private static String sortLetters(String s) { char[] c = s.toCharArray(); java.util.Arrays.sort(c); return new String(c); }

    /** Records one answer in the user's history. */
    public void record(User u, Question q, String answer) {
        if (answer == null || answer.trim().isEmpty()) return;
        Answers a = u.history.computeIfAbsent(q._id, k -> new Answers());
        if (correct(q, answer)) a.right++; else a.wrong++;
        a.last = answer.trim();
    }
}
