// Stand-in for the app's server, not part of the app: the tests start it in-process and the README's
// start command runs it on its own.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store.*;

/**
 * The JSON endpoints. Called with the store locked. Each reply is a map turned into JSON.
 *
 * Login per endpoint (logged out -> code 0, tips "请先登录"):
 *  - open: login, islogin, version.json, gettype, getjob, getdirec, questions/random,
 *    notice/news lists, comperaNotice, clickme, setnotice (a logged-out session keeps its own read
 *    marks), getinterests, modinterests (a logged-out session keeps its own interests),
 *    getrecommendlist, topic/search, topicpage, getreplys, topiccollectionlist;
 *    submitquespra answers 1 when logged out but records nothing.
 *  - login: integral/getsign, integral/sign, personal/getmember, personal/getintegral,
 *    integral/exchange, personal/getinfo, createpaper, practice/{id}, submitques, practiceend,
 *    getpapers, rewindpaper, practice/reportques, questions/report, getleftcount,
 *    questions/search, questions/errcoll, replytopic, liketopic, addtopic.
 *  - login and a running membership: questions/notdo, questions/errprone.
 */
class Api {
    static final String LOGIN_FIRST = "请先登录";
    private final Store store;
    private final Random random = new Random();

    Api(Store store) { this.store = store; }

    /** One JSON request; null when no endpoint has this method and path. */
    Map<String, Object> handle(String method, String path, JsonElement body, Session s) {
        boolean get = method.equals("GET");
        if (get) {
            if (path.equals("/version.json")) return version();
            if (path.equals("/front/questions/gettype")) return ok("val", list(store.categories, this::category));
            if (path.startsWith("/front/notice/list/")) return noticePage(store.notices, path);
            if (path.startsWith("/front/news/list/")) return noticePage(store.news, path);
            if (path.equals("/front/practiceend")) return practiceEnd(s);
            if (path.startsWith("/front/practice/")) return practicePaper(s, path.substring("/front/practice/".length()));
            if (path.startsWith("/front/topic/topicpage/")) return topicPage(path.substring("/front/topic/topicpage/".length()));
            return null;
        }
        if (!method.equals("POST")) return null;
        JsonObject o = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        switch (path) {
            case "/front/login": return login(s, str(o, "icard"), str(o, "password"));
            case "/front/islogin": return s.user == null ? fail("未登录") : ok("val", map("invitecode", s.user.invitecode));
            case "/front/notice/comperaNotice": return unread(s, num(o, "index", 0), num(o, "length", 100));
            case "/front/notice/clickme": return click(str(o, "id"));
            case "/front/notice/setnotice": return markRead(s, str(o, "id"));
            case "/front/questions/getjob": return jobs(str(o, "type"));
            case "/front/questions/getdirec": return directions(body);
            case "/front/questions/random": return practice(s, "random", o);
            case "/front/practice/submitquespra": return submitPractice(s, o);
            case "/front/topic/getinterests": return interests(s);
            case "/front/topic/modinterests": return setInterests(s, body);
            case "/front/topic/getrecommendlist": return recommended(s);
            case "/front/topic/search": return searchTopics(str(o, "key"));
            case "/front/topic/getreplys": return replies(str(o, "topicid"), num(o, "start", 0), num(o, "length", 100));
            case "/front/topic/topiccollectionlist": return collections(o);
            default: break;
        }
        if (!isKnownLoginPath(path)) return null;
        User u = s.user;
        if (u == null) return fail(LOGIN_FIRST);
        switch (path) {
            case "/front/integral/getsign": return ok("val", map("integral", u.integral, "btn", Store.today().equals(u.signDay) ? 1 : 0));
            case "/front/integral/sign": return sign(u);
            case "/front/personal/getmember": return member(u);
            case "/front/personal/getintegral": return ok("integral", list(store.members, this::memberItem), "user", userState(u));
            case "/front/integral/exchange": return exchange(u, str(o, "type"));
            case "/front/personal/getinfo": return ok("val", map("uname", u.uname, "tel", u.tel, "icard", u.icard, "integral", u.integral));
            case "/front/questions/createpaper": return createPaper(s, o);
            case "/front/questions/notdo":
            case "/front/questions/errprone":
                if (!u.memberRunning(Store.now())) return fail("请先开通会员");
                return practice(s, path.substring(path.lastIndexOf('/') + 1), o);
            case "/front/questions/errcoll": return practice(s, "errcoll", o);
            case "/front/practice/submitques": return submitExam(s, o);
            case "/front/questions/getpapers": return finishedPapers(u, num(o, "index", 0), num(o, "length", 10));
            case "/front/practiceend/rewindpaper": return rewind(u, body);
            case "/front/practice/reportques": return reportExam(s, o);
            case "/front/questions/report": return reportQuestion(u, o);
            case "/front/questions/getleftcount": return ok("val", u.searchesLeft(Store.today()));
            case "/front/questions/search": return searchQuestions(u, str(o, "key"));
            case "/front/topic/replytopic": return reply(u, o);
            case "/front/topic/liketopic": return like(u, str(o, "id"), str(o, "replyid"));
            case "/front/topic/addtopic": return addTopic(u, o);
            default: return null;
        }
    }

    private static boolean isKnownLoginPath(String p) {
        return p.startsWith("/front/integral/") || p.startsWith("/front/personal/") || p.startsWith("/front/questions/")
                || p.startsWith("/front/practice") || p.startsWith("/front/topic/");
    }

    // ---- account ----
    private Map<String, Object> login(Session s, String icard, String password) {
        User u = store.user(icard);
        if (u == null || !u.password.equals(password)) return fail("账号或密码错误");
        s.user = u;
        s.exam = null;
        Map<String, Object> r = ok("val", map("uname", u.uname, "tel", u.tel, "icard", u.icard, "invitecode", u.invitecode));
        r.put("tips", "登录成功");
        return r;
    }

    private Map<String, Object> sign(User u) {
        String today = Store.today();
        if (today.equals(u.signDay)) return fail("今天已经签到过了");
        u.signDay = today;
        u.integral += Store.SIGN_POINTS;
        return ok("val", map("integral", u.integral), "tips", "签到成功，获得" + Store.SIGN_POINTS + "积分");
    }

    private Map<String, Object> userState(User u) {
        return map("integral", u.integral, "autoMember", u.memberRunning(Store.now()) ? 1 : 0);
    }

    private Map<String, Object> member(User u) {
        List<Object> records = new ArrayList<>();
        if (u.memberEnd > 0) records.add(map("starttime", String.valueOf(u.memberStart), "endtime", String.valueOf(u.memberEnd)));
        return ok("user", userState(u), "member", map("memberlist", records));
    }

    private Map<String, Object> memberItem(MemberItem m) {
        return map("title", m.title, "type", m.type, "descript", m.descript, "price", m.price, "days", m.days, "cont", m.cont);
    }

    private Map<String, Object> exchange(User u, String type) {
        MemberItem item = null;
        for (MemberItem m : store.members) if (m.type.equals(type)) item = m;
        if (item == null) return fail("没有这个会员项目");
        if (u.integral < item.price) return map("code", -1, "tips", "积分不足");
        long now = Store.now();
        u.integral -= item.price;
        if (u.memberRunning(now)) {
            u.memberEnd += item.days * Store.DAY_MS;
        } else {
            u.memberStart = now;
            u.memberEnd = now + item.days * Store.DAY_MS;
        }
        String end = Instant.ofEpochMilli(u.memberEnd).atZone(ZoneId.systemDefault()).toLocalDate().toString();
        return ok("val", "现有积分：" + u.integral, "tips", "兑换成功，会员有效期至" + end);
    }

    // ---- version, notices, news ----
    private Map<String, Object> version() {
        Version v = store.version;
        return ok("android", map("val", v.val, "eidition", v.eidition, "uptype", v.uptype, "name", v.name));
    }

    private static List<Notice> newestFirst(List<Notice> in) {
        List<Notice> out = new ArrayList<>(in);
        out.sort(Comparator.comparing((Notice n) -> n.createtime).reversed());
        return out;
    }

    private Map<String, Object> noticePage(List<Notice> all, String path) {
        int page;
        try { page = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)); } catch (NumberFormatException e) { return fail("页码错误"); }
        List<Notice> sorted = newestFirst(all);
        List<Object> data = new ArrayList<>();
        for (int i = page * 10; page >= 0 && i < Math.min(sorted.size(), page * 10 + 10); i++) {
            Notice n = sorted.get(i);
            data.add(map("_id", n._id, "title", n.title, "createtime", n.createtime, "cont", n.cont, "post", n.post));
        }
        return ok("data", data);
    }

    private Map<String, Object> unread(Session s, int index, int length) {
        List<String> ids = new ArrayList<>();
        for (Notice n : newestFirst(store.notices)) if (!s.readNotices().contains(n._id)) ids.add(n._id);
        return ok("val", map("count", ids.size(), "val", slice(ids, index, length)));
    }

    private Map<String, Object> click(String id) {
        Notice n = store.notice(id);
        if (n == null) return fail("公告不存在");
        n.clicks++;
        return ok();
    }

    private Map<String, Object> markRead(Session s, String id) {
        if (store.notice(id) == null) return fail("公告不存在");
        s.readNotices().add(id);
        return ok();
    }

    // ---- categories, jobs, directions ----
    private Map<String, Object> category(Category c) {
        return map("_id", c._id, "typename", c.typename, "introduce", c.introduce, "keyinfo", c.keyinfo);
    }

    private Map<String, Object> jobs(String type) {
        List<Object> out = new ArrayList<>();
        for (Job j : store.jobs)
            if (j.typelist.contains(type))
                out.add(map("_id", j._id, "jobsname", j.jobsname, "introduce", j.introduce, "keyinfo", j.keyinfo,
                        "directionlist", j.directionlist, "typelist", j.typelist));
        return ok("val", out);
    }

    private Map<String, Object> directions(JsonElement body) {
        List<Object> out = new ArrayList<>();
        if (body.isJsonArray())
            for (JsonElement e : body.getAsJsonArray()) {
                Direction d = e.isJsonPrimitive() ? store.direction(e.getAsString()) : null;
                if (d != null) out.add(map("_id", d._id, "dirname", d.dirname, "introduce", d.introduce, "keyinfo", d.keyinfo));
            }
        return ok("val", out);
    }

    // ---- papers ----
    /** Orders questions by type "1".."5" (stable) and fills the paper's per-type counts and scores. */
    private Paper paper(Session s, String cat, String job, String direc, List<Question> qs, boolean exam) {
        Paper p = new Paper();
        p._id = store.nextId("p");
        p.cat = cat; p.job = job; p.direc = direc; p.exam = exam;
        p.session = s.id; p.user = s.user;
        p.papertime = store.examRule.papertime;
        p.start = Store.now();
        p.questions = new ArrayList<>(qs);
        p.questions.sort(Comparator.comparing((Question q) -> q.type));
        for (Question q : p.questions) {
            TypeRule last = p.qtypes.isEmpty() ? null : p.qtypes.get(p.qtypes.size() - 1);
            if (last == null || !last.qtype.equals(q.type)) {
                last = new TypeRule();
                last.qtype = q.type;
                TypeRule rule = store.rule(q.type);
                last.score = rule == null ? 0 : rule.score;
                p.qtypes.add(last);
            }
            last.count++;
        }
        p.answers = new String[p.questions.size()];
        java.util.Arrays.fill(p.answers, "");
        store.papers.put(p._id, p);
        return p;
    }

    private Map<String, Object> paperJson(Paper p) {
        Category c = store.category(p.cat);
        Job j = store.job(p.job);
        Direction d = store.direction(p.direc);
        List<Object> types = new ArrayList<>();
        for (TypeRule t : p.qtypes) types.add(map("qtype", t.qtype, "count", t.count, "score", String.valueOf(t.score)));
        List<Object> qs = new ArrayList<>();
        for (Question q : p.questions)
            qs.add(map("_id", q._id, "type", q.type, "ques", q.ques, "options", q.options, "refanswer", q.refanswer, "answer", ""));
        return map("_id", p._id, "papertime", p.papertime, "allcount", String.valueOf(p.questions.size()),
                "jobid", j == null ? p.job : j.jobsname, "jobdirec", d == null ? p.direc : d.dirname,
                "jobtype", c == null ? p.cat : c.typename, "qtypecount", types, "questions", qs);
    }

    private Map<String, Object> createPaper(Session s, JsonObject o) {
        String cat = str(o, "type"), job = str(o, "jobname"), direc = str(o, "direc");
        List<Question> bank = store.bank(cat, job, direc);
        List<Question> drawn = new ArrayList<>();
        for (TypeRule rule : store.examRule.types) {
            List<Question> ofType = new ArrayList<>();
            for (Question q : bank) if (q.type.equals(rule.qtype)) ofType.add(q);
            Collections.shuffle(ofType, random);
            drawn.addAll(ofType.subList(0, Math.min(rule.count, ofType.size())));
        }
        if (drawn.isEmpty()) return fail("该工种暂无试题");
        Paper p = paper(s, cat, job, direc, drawn, true);
        s.exam = p;
        return ok("val", p._id);
    }

    private Map<String, Object> practicePaper(Session s, String id) {
        if (s.user == null) return fail(LOGIN_FIRST);
        Paper p = store.papers.get(id);
        boolean mine = p != null && (p.user == s.user || p.session.equals(s.id));
        if (!mine) return fail("试卷不存在");
        s.shown = p;
        return ok("val", paperJson(p));
    }

    /** random: any question; notdo: never answered by the user; errcoll: answered wrong by the user at least once; errprone: most wrong answers over all users. */
    private Map<String, Object> practice(Session s, String kind, JsonObject o) {
        String cat = str(o, "type"), job = str(o, "jobname"), direc = str(o, "direc");
        List<Question> pool = new ArrayList<>();
        String empty;
        Map<String, Integer> wrong = store.wrongCounts();
        for (Question q : store.bank(cat, job, direc)) {
            Answers a = s.user == null ? null : s.user.history.get(q._id);
            boolean take = switch (kind) {
                case "notdo" -> a == null;
                case "errcoll" -> a != null && a.wrong > 0;
                case "errprone" -> wrong.containsKey(q._id);
                default -> true;
            };
            if (take) pool.add(q);
        }
        switch (kind) {
            case "notdo": empty = "该工种的题目已经全部做过了"; break;
            case "errcoll": empty = "暂无错题"; break;
            case "errprone": empty = "暂无易错题"; break;
            default: empty = "该工种暂无试题";
        }
        if (pool.isEmpty()) return fail(empty);
        Collections.shuffle(pool, random);
        if (kind.equals("errprone")) pool.sort(Comparator.comparing((Question q) -> -wrong.get(q._id)));
        Paper p = paper(s, cat, job, direc, pool.subList(0, Math.min(Store.PRACTICE_SIZE, pool.size())), false);
        s.shown = p;
        return ok("val", paperJson(p));
    }

    private Map<String, Object> submitExam(Session s, JsonObject o) {
        Paper p = s.exam;
        if (p == null) return fail("没有进行中的考试");
        int sid = num(o, "sid", 0);
        if (sid < 1 || sid > p.questions.size()) return fail("题号错误");
        String answer = str(o, "answer").trim();
        p.answers[sid - 1] = answer;
        store.record(s.user, p.questions.get(sid - 1), answer);
        return ok();
    }

    private Map<String, Object> submitPractice(Session s, JsonObject o) {
        if (s.user == null) return ok();   // logged out: accepted, nothing recorded
        Question q = store.question(str(o, "sid"));
        if (q == null) return fail("题目不存在");
        store.record(s.user, q, str(o, "answer"));
        return ok();
    }

    private Map<String, Object> practiceEnd(Session s) {
        if (s.user == null) return fail(LOGIN_FIRST);
        Paper p = s.exam;
        if (p == null) return fail("没有进行中的考试");
        Finished f = new Finished();
        f._id = p._id;
        f.paper = p;
        for (int i = 0; i < p.questions.size(); i++) {
            if (p.answers[i].isEmpty()) continue;
            Question q = p.questions.get(i);
            if (Store.correct(q, p.answers[i])) {
                f.corrcount++;
                TypeRule rule = store.rule(q.type);
                f.allscore += rule == null ? 0 : rule.score;
            } else {
                f.errcount++;
            }
        }
        f.correctrate = (int) Math.round(f.corrcount * 100.0 / p.questions.size());
        f.etime = Store.now();
        f.utime = (int) ((f.etime - p.start + 59_999) / 60_000);   // minutes, a started minute counts
        s.user.papers.add(f);
        s.exam = null;
        Map<String, Object> names = paperJson(p);
        return ok("val", map("utime", f.utime, "jobtype", names.get("jobtype"), "jobid", names.get("jobid"),
                "jobdirec", names.get("jobdirec"), "allscore", f.allscore, "corrcount", f.corrcount,
                "errcount", f.errcount, "correctrate", f.correctrate));
    }

    private Map<String, Object> finishedPapers(User u, int index, int length) {
        List<Finished> all = new ArrayList<>(u.papers);
        all.sort(Comparator.comparingLong((Finished f) -> f.etime).reversed());
        List<Object> data = new ArrayList<>();
        for (Finished f : slice(all, index, length)) {
            Map<String, Object> names = paperJson(f.paper);
            data.add(map("_id", f._id, "papertime", String.valueOf(f.paper.papertime), "allscore", f.allscore,
                    "correctrate", f.correctrate, "corrcount", f.corrcount, "jobid", names.get("jobid"),
                    "jobdirec", names.get("jobdirec"), "jobtype", names.get("jobtype"), "etime", f.etime, "utime", f.utime));
        }
        return ok("val", map("data", data, "count", all.size()));
    }

    private Map<String, Object> rewind(User u, JsonElement body) {
        String id = body.isJsonPrimitive() ? body.getAsString() : "";
        Finished f = null;
        for (Finished x : u.papers) if (x._id.equals(id)) f = x;
        if (f == null) return fail("试卷不存在");
        List<Object> qs = new ArrayList<>();
        for (int i = 0; i < f.paper.questions.size(); i++) {
            Question q = f.paper.questions.get(i);
            qs.add(map("_id", q._id, "type", q.type, "ques", q.ques, "options", q.options, "answer", f.paper.answers[i], "refanswer", q.refanswer));
        }
        return ok("val", map("_id", f._id, "questions", qs));
    }

    private Map<String, Object> reportExam(Session s, JsonObject o) {
        Paper p = s.shown;
        int nowid = num(o, "nowid", 0);
        if (p == null || nowid < 1 || nowid > p.questions.size()) return map("code", -1, "tips", "举报失败，没有找到这道题");
        Question q = p.questions.get(nowid - 1);
        return addReport(s.user, q._id, q.ques, str(o, "text"));
    }

    private Map<String, Object> reportQuestion(User u, JsonObject o) {
        Question q = store.question(str(o, "quesid"));
        if (q == null) return map("code", -1, "tips", "举报失败，没有找到这道题");
        return addReport(u, q._id, str(o, "question"), str(o, "text"));
    }

    private Map<String, Object> addReport(User u, String quesid, String question, String text) {
        if (text.trim().isEmpty()) return map("code", -1, "tips", "请填写举报内容");
        Report r = new Report();
        r.user = u._id; r.quesid = quesid; r.question = question; r.text = text.trim(); r.time = Store.minuteNow();
        store.reports.add(r);
        return ok("tips", "举报成功，感谢你的反馈");
    }

    private Map<String, Object> searchQuestions(User u, String key) {
        String k = squash(key);
        if (k.isEmpty()) return fail("请输入要搜索的内容");
        String today = Store.today();
        if (u.searchesLeft(today) <= 0) return fail("今天的搜索次数已经用完了，请明天再试");
        if (!today.equals(u.searchDay)) { u.searchDay = today; u.searchCount = 0; }
        u.searchCount++;
        // A question is listed when it shares more than half of the shorter word list: a typed key
        // stands in its text, or its text stands in a photographed question's key (with the number,
        // options and stray characters around it). Most shared words first.
        Set<String> want = words(key);
        Map<Question, Integer> shared = new LinkedHashMap<>();
        for (Question q : store.questions) {
            Set<String> has = words(q.ques);
            int n = 0;
            for (String w : want) if (has.contains(w)) n++;
            if (n * 2 > Math.min(want.size(), has.size())) shared.put(q, n);
        }
        List<Question> hits = new ArrayList<>(shared.keySet());
        hits.sort(Comparator.comparing((Question q) -> -shared.get(q)));
        List<Object> found = new ArrayList<>();
        for (Question q : slice(hits, 0, 20))
            found.add(map("_id", q._id, "type", q.type, "question", q.ques, "options", q.options, "answer", q.refanswer));
        return ok("val", map("list", found));
    }

    // ---- topics ----
    private Map<String, Object> interests(Session s) {
        List<Object> out = new ArrayList<>();
        for (Interest i : store.interests)
            out.add(map("_id", i._id, "title", i.title, "isselect", s.interests().contains(i._id)));
        return ok("val", out);
    }

    private Map<String, Object> setInterests(Session s, JsonElement body) {
        if (!body.isJsonArray()) return fail("参数错误");
        List<String> chosen = s.interests();
        chosen.clear();
        for (JsonElement e : body.getAsJsonArray()) {
            String id = e.isJsonPrimitive() ? e.getAsString() : "";
            for (Interest i : store.interests) if (i._id.equals(id) && !chosen.contains(id)) chosen.add(id);
        }
        return ok();
    }

    private List<Topic> topicsNewestFirst() {
        List<Topic> out = new ArrayList<>(store.topics);
        Collections.reverse(out);   // later additions first among equal times
        out.sort(Comparator.comparing((Topic t) -> t.addtime).reversed());
        return out;
    }

    private Map<String, Object> topicItem(Topic t) {
        int count = 0;
        for (Reply r : store.replies) if (r.topicid.equals(t._id)) count++;
        return map("_id", t._id, "title", t.title, "tag", t.tag, "likes", t.likes, "replycount", count);
    }

    private Map<String, Object> recommended(Session s) {
        List<String> mine = s.interests();
        List<Object> out = new ArrayList<>();
        for (Topic t : topicsNewestFirst()) {
            Collection c = store.collection(t.collid);
            if (mine.isEmpty() || (c != null && mine.contains(c.xingqu))) out.add(topicItem(t));
        }
        return ok("val", out);
    }

    private Map<String, Object> searchTopics(String key) {
        String k = key.trim().toLowerCase();
        if (k.isEmpty()) return fail("请输入要搜索的内容");
        List<Object> out = new ArrayList<>();
        for (Topic t : topicsNewestFirst()) {
            boolean hit = t.title.toLowerCase().contains(k);
            for (String tag : t.tag) hit |= tag.toLowerCase().contains(k);
            if (hit) out.add(topicItem(t));
        }
        return ok("val", out);
    }

    private Map<String, Object> topicPage(String id) {
        Topic t = store.topic(id);
        if (t == null) return fail("话题不存在");
        t.clickcount++;
        User a = store.userById(t.author);
        Map<String, Object> author = a == null ? map("_id", t.author, "uname", "", "photo", "")
                : map("_id", a._id, "uname", a.uname, "photo", a.photo);
        return ok("topic", map("_id", t._id, "title", t.title, "content", t.content, "addtime", t.addtime,
                "clickcount", t.clickcount, "tag", t.tag, "likes", t.likes), "reluser", author);
    }

    private Map<String, Object> replies(String topicid, int start, int length) {
        List<Reply> of = new ArrayList<>();
        for (Reply r : store.replies) if (r.topicid.equals(topicid)) of.add(r);
        List<Object> list = new ArrayList<>();
        for (Reply r : slice(of, start, length))
            list.add(map("_id", r._id, "reluser", r.reluser, "relusername", r.relusername, "reluserphoto", r.reluserphoto,
                    "replyTarget", r.replyTarget, "replyTargetname", r.replyTargetname, "addtime", r.addtime,
                    "content", r.content, "parentid", r.parentid, "topicid", r.topicid, "likes", r.likes));
        return ok("val", map("count", of.size(), "list", list));
    }

    private Map<String, Object> reply(User u, JsonObject o) {
        Topic t = store.topic(str(o, "topicid"));
        if (t == null) return fail("话题不存在");
        String content = unescape(str(o, "content")).trim();
        if (content.isEmpty()) return fail("回复内容不能为空");
        String parent = str(o, "parentid").isEmpty() ? "0" : str(o, "parentid");
        if (!parent.equals("0") && store.reply(parent) == null) return fail("回复的评论不存在");
        String target = str(o, "replyTarget").isEmpty() ? "0" : str(o, "replyTarget");
        String targetName = "0";
        if (!target.equals("0")) {
            User tu = store.userById(target);
            if (tu == null) return fail("回复对象不存在");
            targetName = tu.uname;
        }
        Reply r = new Reply();
        r._id = store.nextId("r");
        r.reluser = u._id; r.relusername = u.uname; r.reluserphoto = u.photo;
        r.replyTarget = target; r.replyTargetname = targetName;
        r.addtime = Store.minuteNow(); r.content = content;
        r.parentid = parent; r.topicid = t._id; r.likes = 0;
        store.replies.add(r);
        return ok("val", r._id, "tips", "评论成功");
    }

    /** One like per user and reply. */
    private Map<String, Object> like(User u, String topicid, String replyid) {
        Topic t = store.topic(topicid);
        Reply r = store.reply(replyid);
        if (r == null || (t != null && !r.topicid.equals(t._id))) return fail("评论不存在");
        if (!u.liked.add(r._id)) return fail("你已经点过赞了");
        r.likes++;
        return ok("val", r.likes);
    }

    private Map<String, Object> collections(JsonObject o) {
        String key = str(o, "key").trim().toLowerCase();
        List<Collection> hits = new ArrayList<>();
        for (Collection c : store.collections) if (c.title.toLowerCase().contains(key)) hits.add(c);
        JsonElement sort = o.get("sort");
        if (sort != null && sort.isJsonObject() && sort.getAsJsonObject().has("addtime")) {
            hits.sort(Comparator.comparing((Collection c) -> c.addtime));
            if (num(sort.getAsJsonObject(), "addtime", 1) < 0) Collections.reverse(hits);
        }
        JsonElement fields = o.get("getfield");
        List<Object> list = new ArrayList<>();
        for (Collection c : slice(hits, num(o, "start", 0), num(o, "length", 10))) {
            Map<String, Object> all = map("_id", c._id, "title", c.title, "xingqu", c.xingqu, "addtime", c.addtime);
            if (fields != null && fields.isJsonArray() && fields.getAsJsonArray().size() > 0) {
                Map<String, Object> some = new LinkedHashMap<>();
                for (JsonElement f : fields.getAsJsonArray())
                    if (all.containsKey(f.getAsString())) some.put(f.getAsString(), all.get(f.getAsString()));
                all = some;
            }
            list.add(all);
        }
        return ok("val", map("list", list, "count", hits.size()));
    }

    private Map<String, Object> addTopic(User u, JsonObject o) {
        Collection c = store.collection(str(o, "collid"));
        if (c == null) return fail("请选择话题集");
        String title = str(o, "title").trim();
        String content = unescape(str(o, "content")).trim();
        if (title.isEmpty()) return fail("标题不能为空");
        if (content.isEmpty()) return fail("内容不能为空");
        Topic t = new Topic();
        t._id = store.nextId("t");
        t.collid = c._id; t.title = title; t.content = content;
        t.addtime = Store.minuteNow(); t.author = u._id;
        t.tag = new ArrayList<>(List.of(c.title));
        store.topics.add(t);
        return ok("val", t._id, "tips", "发布成功");
    }

    // ---- helpers ----
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("code", 1);
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> fail(String tips) { return map("code", 0, "tips", tips); }

    private static <T> List<Object> list(List<T> in, java.util.function.Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T t : in) out.add(f.apply(t));
        return out;
    }

    private static <T> List<T> slice(List<T> in, int index, int length) {
        int from = Math.max(0, Math.min(index, in.size()));
        int to = Math.max(from, Math.min(in.size(), from + Math.max(0, length)));
        return in.subList(from, to);
    }

    /** A member as text ("" when missing or not a primitive); numbers come back as written. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    static int num(JsonObject o, String key, int dflt) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) return dflt;
        JsonPrimitive p = e.getAsJsonPrimitive();
        try { return p.isNumber() ? p.getAsInt() : Integer.parseInt(p.getAsString().trim()); } catch (NumberFormatException x) { return dflt; }
    }

    /** Text of an html fragment without tags. */
    static String plain(String html) { return html == null ? "" : html.replaceAll("<[^>]*>", ""); }

    /** Lower case, no whitespace: an empty search key is one with nothing left. */
    static String squash(String s) { return s == null ? "" : s.replaceAll("\\s+", "").toLowerCase(); }

    private static final Pattern WORD = Pattern.compile("[a-z0-9]+|\\p{L}");

    /** The words of an html fragment's text: each run of Latin letters or digits, lower case, and each other letter (a Chinese character) on its own. */
    static Set<String> words(String html) {
        Set<String> out = new HashSet<>();
        Matcher m = WORD.matcher(plain(html).toLowerCase());
        while (m.find()) out.add(m.group());
        return out;
    }

    /** JavaScript unescape(): %uXXXX and %XX become the characters they name; anything else stays. */
    static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        int n = s.length();
        for (int i = 0; i < n; ) {
            char c = s.charAt(i);
            // Uppercase "%U" followed by four hex digits is decoded here as well, unlike
            // JavaScript's unescape(), which decodes only lowercase "%u" and leaves "%U1234"
            // unchanged.
            if (c == '%' && i + 6 <= n && (s.charAt(i + 1) == 'u' || s.charAt(i + 1) == 'U') && hex(s, i + 2, 4)) {
                out.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 6;
            } else if (c == '%' && i + 3 <= n && hex(s, i + 1, 2)) {
                out.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static boolean hex(String s, int from, int len) {
        for (int i = from; i < from + len; i++) if (Character.digit(s.charAt(i), 16) < 0) return false;
        return true;
    }

}
