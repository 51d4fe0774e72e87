package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in backend part for online lessons, in memory: classes and their course's teaching team
 * (teachers, assistants set and revoked), chat groups, the meeting reports (member count, call
 * state, speaking reports) and members removed from a room.
 */
public class LessonEndpoints {
    private final Gson gson = new Gson();
    private final Map<String, Map<String, String>> classes = new HashMap<>();
    private final Map<String, Set<String>> teachers = new HashMap<>();
    private final Map<String, Set<String>> assistants = new HashMap<>();
    private final Map<String, Integer> groups = new HashMap<>();
    private final Map<String, Integer> memberCounts = new HashMap<>();
    private final Map<String, Integer> callStates = new HashMap<>();
    private final Map<String, Integer> callReports = new HashMap<>();
    private final Map<String, Set<String>> removed = new HashMap<>();

    void register(BackendServer backend) {
        backend.route("clazz/info", this::clazz);
        backend.route("clazz/teachers", this::teachers);
        backend.route("course/teacherManage", this::teacherManage);
        backend.route("course/setAssistant", this::setAssistant);
        backend.route("course/revokeAssistant", this::revokeAssistant);
        backend.route("group/info", this::group);
        backend.route("meeting/reportMember", this::reportMember);
        backend.route("meeting/reportCall", this::reportCall);
        backend.route("meeting/reportCallState", this::reportCallState);
        backend.route("meeting/removeMember", this::removeMember);
    }

    /** Adds a class of a course, taught by the given teacher. */
    public synchronized void addClass(String classId, String chatId, String name, String courseId, String teacherPuid) {
        Map<String, String> clazz = new LinkedHashMap<>();
        clazz.put("id", classId);
        clazz.put("chatid", chatId);
        clazz.put("name", name);
        clazz.put("courseId", courseId);
        classes.put(classId, clazz);
        team(teachers, courseId).add(teacherPuid);
    }

    /** Adds a chat group; flag 1 marks one whose members the backend manages. */
    public synchronized void addGroup(String groupId, int flag) {
        groups.put(groupId, flag);
    }

    public synchronized boolean isAssistant(String courseId, String puid) {
        return team(assistants, courseId).contains(puid);
    }

    public synchronized Integer callState(String chatId) {
        return callStates.get(chatId);
    }

    public synchronized Integer memberCount(String roomId) {
        return memberCounts.get(roomId);
    }

    public synchronized Set<String> removed(String roomId) {
        return removed.getOrDefault(roomId, new LinkedHashSet<>());
    }

    private Set<String> team(Map<String, Set<String>> teams, String courseId) {
        return teams.computeIfAbsent(courseId, k -> new LinkedHashSet<>());
    }

    private synchronized String clazz(Map<String, String> params) {
        List<Object> data = new ArrayList<>();
        Map<String, String> clazz = classes.get(params.get("classId"));
        if (clazz != null) {
            String courseId = clazz.get("courseId");
            String puid = params.get("puid");
            Map<String, Object> item = new LinkedHashMap<>(clazz);
            item.put("isteacher", team(teachers, courseId).contains(puid) || isAssistant(courseId, puid) ? 1 : 0);
            Map<String, String> course = new LinkedHashMap<>();
            course.put("id", courseId);
            item.put("course", Map.of("data", List.of(course)));
            data.add(item);
        }
        return gson.toJson(Map.of("result", 1, "data", data));
    }

    private List<Map<String, String>> users(Set<String> puids) {
        List<Map<String, String>> users = new ArrayList<>();
        for (String puid : puids) {
            users.add(Map.of("userId", puid));
        }
        return users;
    }

    private synchronized String teachers(Map<String, String> params) {
        String courseId = params.get("courseId");
        return gson.toJson(Map.of("result", 1, "data", Map.of("teamTeacherData", users(team(teachers, courseId)),
                "teamAssistantData", users(team(assistants, courseId)))));
    }

    private synchronized String teacherManage(Map<String, String> params) {
        String courseId = params.get("courseId");
        return gson.toJson(Map.of("result", 1, "data", Map.of("teamTeacherList", users(team(teachers, courseId)),
                "teamAssistantList", users(team(assistants, courseId)))));
    }

    private synchronized String setAssistant(Map<String, String> params) {
        Map<String, String> clazz = classes.get(params.get("classId"));
        String courseId = params.get("courseId");
        if (clazz == null || !clazz.get("courseId").equals(courseId)) {
            return gson.toJson(Map.of("result", 0, "msg", "no such class"));
        }
        for (JsonElement member : JsonParser.parseString(params.get("memberInfo")).getAsJsonObject().getAsJsonArray("memberInfo")) {
            team(assistants, courseId).add(member.getAsJsonObject().get("uid").getAsString());
        }
        return gson.toJson(Map.of("result", 1));
    }

    private synchronized String revokeAssistant(Map<String, String> params) {
        boolean status = team(assistants, params.get("courseId")).remove(params.get("puid"));
        return gson.toJson(Map.of("status", status, "msg", status ? "revoked" : "not an assistant"));
    }

    private synchronized String group(Map<String, String> params) {
        Integer flag = groups.get(params.get("groupId"));
        if (flag == null) {
            return gson.toJson(Map.of("result", 0, "msg", "no such group"));
        }
        return gson.toJson(Map.of("result", 1, "data", Map.of("groupId", params.get("groupId"),
                "extension", gson.toJson(Map.of("groupFlag", flag)))));
    }

    /** An increase of 0 reports the meeting closed. */
    private synchronized String reportMember(Map<String, String> params) {
        int increase = Integer.parseInt(params.get("increase"));
        memberCounts.merge(params.get("roomId"), increase, (count, add) -> add == 0 ? 0 : count + add);
        return gson.toJson(Map.of("result", 1));
    }

    private synchronized String reportCall(Map<String, String> params) {
        callReports.merge(params.get("chatId"), Integer.parseInt(params.get("increase")), Integer::sum);
        return gson.toJson(Map.of("result", 1));
    }

    private synchronized String reportCallState(Map<String, String> params) {
        callStates.put(params.get("chatId"), Integer.parseInt(params.get("state")));
        return gson.toJson(Map.of("result", 1));
    }

    private synchronized String removeMember(Map<String, String> params) {
        removed.computeIfAbsent(params.get("roomId"), k -> new LinkedHashSet<>()).add(params.get("uid"));
        return gson.toJson(Map.of("result", 1, "data", params.get("uid")));
    }
}
