package com.evvenix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend data (served by ApiServer): the users, labels, topics, votes,
 * adverts, announcements, reply notices, replies, follows and view templates of a JSON data file, kept in memory,
 * and the work of each api call on them. A reply with parent_id "0" is a comment on its topic, on
 * its floor; other replies answer the comment parent_id, to_user_id when they answer a reply. Lists are newest first (announcements oldest first) and
 * paged by the id of the last row shown or by page number, list_size rows a page. Pictures are
 * named by file in the data and answered as URLs under the server's /images/, the files of the
 * videos' video_urls as URLs under its /videos/.
 */
class ServerState {

    /** A file sent with a multipart form. */
    static class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    private static final Comparator<JsonObject> NEWEST_FIRST = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            return Long.compare(id(b), id(a));
        }
    };

    private final String mImageBase;
    private final File mImages;
    private final String mVideoBase;
    private final int mListSize;
    private final long mPostInterval;
    private final List<JsonObject> mUsers;
    private final List<JsonObject> mLabels;
    private final List<JsonObject> mTopics;
    private final List<JsonObject> mAdverts;
    private final List<JsonObject> mAnnouncements;
    private final List<JsonObject> mNotices;
    private final List<JsonObject> mReplies;
    private final List<JsonObject> mFollows;
    private final List<JsonObject> mTemplates;
    /** topic id (for a comment "comment " + its id) -> user id -> "0" up / "1" down */
    private final Map<String, Map<String, String>> mVotes = new HashMap<String, Map<String, String>>();
    private final Map<String, String> mTokens = new HashMap<String, String>();
    /** user id -> id of the last announcement the user cleared */
    private final Map<String, Long> mCleared = new HashMap<String, Long>();
    /** user id -> id of the newest notice the user has seen */
    private final Map<String, Long> mNoticesRead = new HashMap<String, Long>();
    private final Map<String, String> mUploadIds = new HashMap<String, String>();
    private final Map<String, byte[]> mUploads = new HashMap<String, byte[]>();
    private final Map<String, Long> mLastPost = new HashMap<String, Long>();
    private long mLastTopicId;

    ServerState(String dataJson, String imageBase, String videoBase, File images) {
        JsonObject data = JsonParser.parseString(dataJson).getAsJsonObject();
        mImageBase = imageBase;
        mImages = images;
        mVideoBase = videoBase;
        mListSize = data.has("list_size") ? data.get("list_size").getAsInt() : 10;
        mPostInterval = data.has("post_interval_seconds") ? data.get("post_interval_seconds").getAsLong() * 1000 : 0;
        mUsers = rows(data, "users");
        mLabels = rows(data, "labels");
        mTopics = rows(data, "topics");
        mAdverts = rows(data, "adverts");
        mAnnouncements = rows(data, "announcements");
        mNotices = rows(data, "notices");
        mReplies = rows(data, "replies");
        mFollows = rows(data, "follows");
        mTemplates = rows(data, "viewtemplates");
        Collections.sort(mTopics, NEWEST_FIRST);
        Collections.sort(mNotices, NEWEST_FIRST);
        Collections.sort(mReplies, NEWEST_FIRST);
        Collections.sort(mAnnouncements, Collections.reverseOrder(NEWEST_FIRST));
        mLastTopicId = maxId(mTopics);
        for (JsonObject vote : rows(data, "votes")) {
            votes(text(vote, "topic_id")).put(text(vote, "user_id"), text(vote, "action"));
        }
    }

    synchronized byte[] upload(String name) {
        return mUploads.get(name);
    }

    /** The reply to one request's form fields (and its file, if any). */
    synchronized JsonObject call(Map<String, String> form, Upload upload) {
        String api = String.valueOf(form.get("api"));
        String viewer = form.get("token") == null ? null : mTokens.get(form.get("token"));
        // params[key] becomes key; params[image_ids][0] becomes image_ids][0
        Map<String, String> p = new HashMap<String, String>();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (field.getKey().startsWith("params[")) {
                p.put(field.getKey().substring(7, field.getKey().length() - 1), field.getValue());
            }
        }
        if (viewer == null && (api.equals("topic.vote") || api.equals("topic.delete") || api.equals("topic.send")
                || api.equals("attachment.upload") || api.equals("user.getuserinfo")
                || api.equals("user.setuserattention") || api.equals("user.canceluserattention")
                || api.equals("user.setuserinfo") || api.equals("user.bindgameinfo")
                || api.equals("comment.send") || api.equals("comment.delete"))) {
            return fail("401", "请先登录");
        }
        switch (api) {
            case "user.login":
                return login(p);
            case "user.register":
                return register(p);
            case "topic.squarelist":
                return page(topicViews(mTopics, viewer), p.get("lastId"));
            case "topic.recommendlist":
                return page(topicViews(recommended(p.get("tagId")), viewer), p.get("lastId"));
            case "topic.labels":
                return labels(p.get("alias"));
            case "topic.search":
                return page(topicViews(search(p.get("keyword")), viewer), p.get("last_id"));
            case "topic.vote":
                return vote(p, viewer);
            case "topic.actions":
                return actions(p.get("topicId"), viewer);
            case "topic.delete":
                return delete(p.get("id"), viewer);
            case "topic.detail":
                return detail(p.get("topic_id"));
            case "comment.list":
                return comments(p.get("topic_id"), p.get("last_floor"), viewer);
            case "comment.replies":
                return replies(p.get("comment_id"), viewer);
            case "comment.send":
                return sendComment(p, viewer);
            case "comment.delete":
                return deleteComment(p.get("id"), viewer);
            case "attachment.upload":
                return upload(upload);
            case "topic.send":
                return send(p, viewer);
            case "announcement.list":
                return announcements(p, viewer);
            case "notification.list":
                return notices(p.get("last_id"), viewer);
            case "message.delete":
                return clear(p, viewer);
            case "message.summary":
                return summary(p, viewer);
            case "advert.list":
                return adverts(p.get("position"));
            case "user.mypost":
                return userReplies(p.get("userid"), p.get("page"));
            case "user.getotheruserinfo":
                JsonObject user = find(mUsers, "user_id", p.get("touserid"));
                return user == null ? fail("404", "用户不存在") : ok(userView(user, viewer));
            case "user.getuserinfo":
                return ok(userView(find(mUsers, "user_id", viewer), viewer));
            case "user.setuserattention":
            case "user.canceluserattention":
                return follow(p.get("touserid"), viewer, api.equals("user.setuserattention"));
            case "user.getfanslist":
            case "user.getattentionlist":
                return followers(p.get("touserid"), viewer, api.equals("user.getfanslist"));
            case "user.setuserinfo":
                if (param(p, "nickName").isEmpty()) {
                    return fail("400", "昵称不能为空");
                }
                find(mUsers, "user_id", viewer).addProperty("nickName", param(p, "nickName"));
                find(mUsers, "user_id", viewer).addProperty("signature", param(p, "signature"));
                return ok(null);
            case "user.bindgameinfo":
                if (param(p, "game_info").isEmpty()) {
                    return fail("400", "请填写游戏信息");
                }
                find(mUsers, "user_id", viewer).addProperty("game_info", param(p, "game_info"));
                return ok(null);
            case "video.info":
                return videoInfo(form.get("itemid"));
            case "user.mytopic":
                return page(topicViews(userTopics(p.get("userid"), p.get("type")), viewer), p.get("last_id"));
            case "viewtemplate.get":
                return template(p.get("id"));
            default:
                return fail("404", "unknown api " + api);
        }
    }

    private JsonObject login(Map<String, String> p) {
        for (JsonObject user : mUsers) {
            if (text(user, "username").equals(p.get("username")) && text(user, "password").equals(p.get("password"))) {
                String token = UUID.randomUUID().toString();
                mTokens.put(token, text(user, "user_id"));
                JsonObject data = new JsonObject();
                data.addProperty("token", token);
                data.addProperty("is_admin", "1".equals(text(user, "is_admin")) ? "1" : "0");
                data.add("user", userView(user, text(user, "user_id")));
                return ok(data);
            }
        }
        return fail("403", "用户名或密码错误");
    }

    /** A new user of the name and password, logged in; "409" for a taken name. */
    private JsonObject register(Map<String, String> p) {
        String username = param(p, "username");
        if (username.isEmpty() || param(p, "password").isEmpty()) {
            return fail("400", "请填写用户名和密码");
        }
        if (find(mUsers, "username", username) != null) {
            return fail("409", "用户名已存在");
        }
        long lastId = 0;
        for (JsonObject row : mUsers) {
            lastId = Math.max(lastId, parse(text(row, "user_id")));
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_id", String.valueOf(lastId + 1));
        user.addProperty("username", username);
        user.addProperty("password", p.get("password"));
        user.addProperty("nickName", username);
        mUsers.add(user);
        return login(p);
    }

    /** The game card page of a user: the bound game info and a link to bind it; null for no such user. */
    synchronized String gameCard(String userId) {
        JsonObject user = find(mUsers, "user_id", userId);
        if (user == null) {
            return null;
        }
        String info = text(user, "game_info");
        return "<html><head><meta charset=\"utf-8\"></head><body><p>"
                + (info.isEmpty() ? "还没有绑定游戏信息" : "游戏信息：" + info.replace("<", "&lt;"))
                + "</p><a href=\"javascript:android.bindGameInfo()\">绑定游戏信息</a></body></html>";
    }

    /** The users following (fans) or followed by userId, in the follows' order. */
    private JsonObject followers(String userId, String viewer, boolean fans) {
        if (find(mUsers, "user_id", userId) == null) {
            return fail("404", "用户不存在");
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : mFollows) {
            if (text(row, fans ? "to" : "from").equals(userId)) {
                rows.add(userView(find(mUsers, "user_id", text(row, fans ? "from" : "to")), viewer));
            }
        }
        return list(rows);
    }

    private List<JsonObject> recommended(String tagId) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject topic : mTopics) {
            if (topic.has("recommend") && (tagId == null || "0".equals(tagId)
                    || topic.has("labels") && topic.getAsJsonArray("labels").contains(new JsonPrimitive(tagId)))) {
                rows.add(topic);
            }
        }
        return rows;
    }

    private List<JsonObject> search(String keyword) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        String key = keyword == null ? "" : keyword.trim().toLowerCase();
        for (JsonObject topic : mTopics) {
            if (!key.isEmpty() && text(topic, "title").toLowerCase().contains(key)) {
                rows.add(topic);
            }
        }
        return rows;
    }

    private JsonObject labels(String alias) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject label : mLabels) {
            if (text(label, "alias").equals(alias)) {
                JsonObject view = new JsonObject();
                view.addProperty("id", text(label, "id"));
                view.addProperty("name", text(label, "name"));
                rows.add(view);
            }
        }
        return list(rows);
    }

    /**
     * Sets (add "1") or takes back the viewer's vote on a topic (target_type "0"; up and down
     * exclude each other) or the up vote on a comment ("1").
     */
    private JsonObject vote(Map<String, String> p, String viewer) {
        String action = p.get("action");
        boolean comment = "1".equals(p.get("target_type")) && "0".equals(action);
        JsonObject topic = comment ? find(mReplies, "id", p.get("target_id")) : find(mTopics, "id", p.get("target_id"));
        if (topic == null || !comment && !"0".equals(p.get("target_type")) || !("0".equals(action) || "1".equals(action))) {
            return fail("400", "无效的投票");
        }
        Map<String, String> votes = votes((comment ? "comment " : "") + text(topic, "id"));
        String had = votes.get(viewer);
        if ("1".equals(p.get("add"))) {
            if (!action.equals(had)) {
                if (had != null) {
                    count(topic, had, -1);
                }
                votes.put(viewer, action);
                count(topic, action, 1);
            }
        } else if (action.equals(had)) {
            votes.remove(viewer);
            count(topic, action, -1);
        }
        return ok(null);
    }

    private JsonObject actions(String topicId, String viewer) {
        JsonObject topic = find(mTopics, "id", topicId);
        if (topic == null) {
            return fail("404", "话题不存在");
        }
        String vote = votes(topicId).get(viewer);
        JsonObject data = new JsonObject();
        data.addProperty("good_count", String.valueOf(number(topic, "good_count")));
        data.addProperty("bad_count", String.valueOf(number(topic, "down_count")));
        data.addProperty("had_good", "0".equals(vote));
        data.addProperty("had_bad", "1".equals(vote));
        return ok(data);
    }

    private JsonObject delete(String topicId, String viewer) {
        JsonObject topic = find(mTopics, "id", topicId);
        if (topic == null) {
            return fail("404", "话题不存在");
        }
        if (!viewer.equals(text(topic, "user_id")) && !"1".equals(text(find(mUsers, "user_id", viewer), "is_admin"))) {
            return fail("403", "没有删除权限");
        }
        mTopics.remove(topic);
        return ok(null);
    }

    /**
     * The topic as HTML: its text in a paragraph, then its pictures with their pixel sizes, then a
     * paragraph per video naming it by data-id; the videos as the lists give them.
     */
    private JsonObject detail(String topicId) {
        JsonObject topic = find(mTopics, "id", topicId);
        if (topic == null) {
            return fail("404", "话题不存在");
        }
        JsonObject author = find(mUsers, "user_id", text(topic, "user_id"));
        StringBuilder html = new StringBuilder("<p>" + text(topic, "content") + "</p>");
        for (JsonElement image : topic.has("images") ? topic.getAsJsonArray("images") : new JsonArray()) {
            BufferedImage picture = decode(image.getAsString());
            html.append("<img src=\"" + url(image.getAsString()) + "\" width=\"" + picture.getWidth()
                    + "\" height=\"" + picture.getHeight() + "\">");
        }
        JsonArray videos = new JsonArray();
        for (JsonElement element : topic.has("videos") ? topic.getAsJsonArray("videos") : new JsonArray()) {
            JsonObject video = element.getAsJsonObject().deepCopy();
            picture(video, "image_url");
            videoUrls(video);
            videos.add(video);
            html.append("<p><img data-type=\"video\" data-id=\"" + text(video, "id") + "\" width=\""
                    + text(video, "video_width") + "\" height=\"" + text(video, "video_height") + "\"></p>");
        }
        JsonObject data = new JsonObject();
        data.addProperty("user_id", text(topic, "user_id"));
        data.addProperty("user_name", text(author, "nickName"));
        data.addProperty("avatar_url", url(text(author, "avatar")));
        data.addProperty("publish_time", text(topic, "reply_time"));
        data.addProperty("title", text(topic, "title"));
        data.addProperty("content", html.toString());
        data.add("videos", videos);
        return ok(data);
    }

    /** A picture of the data or an upload, decoded. */
    private BufferedImage decode(String name) {
        try {
            return mUploads.containsKey(name) ? ImageIO.read(new ByteArrayInputStream(mUploads.get(name)))
                    : ImageIO.read(new File(mImages, name));
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** The topic's comments on floors above lastFloor, lowest first, each with its first four replies. */
    private JsonObject comments(String topicId, String lastFloor, String viewer) {
        if (find(mTopics, "id", topicId) == null) {
            return fail("404", "话题不存在");
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject reply : mReplies) {
            if (text(reply, "topic_id").equals(topicId) && "0".equals(text(reply, "parent_id"))
                    && number(reply, "floor") > parse(lastFloor)) {
                rows.add(reply);
            }
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(number(a, "floor"), number(b, "floor"));
            }
        });
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject comment : rows.subList(0, Math.min(rows.size(), mListSize))) {
            JsonObject view = commentView(comment, viewer);
            List<JsonObject> replies = repliesOf(text(comment, "id"));
            JsonArray first = new JsonArray();
            for (JsonObject reply : replies.subList(0, Math.min(4, replies.size()))) {
                first.add(commentView(reply, viewer));
            }
            view.add("comments", first);
            view.addProperty("comment_count", String.valueOf(replies.size()));
            views.add(view);
        }
        return list(views);
    }

    /** The comment, then all its replies, oldest first. */
    private JsonObject replies(String commentId, String viewer) {
        JsonObject comment = find(mReplies, "id", commentId);
        if (comment == null || !"0".equals(text(comment, "parent_id"))) {
            return fail("404", "评论不存在");
        }
        List<JsonObject> views = new ArrayList<JsonObject>();
        views.add(commentView(comment, viewer));
        for (JsonObject reply : repliesOf(commentId)) {
            views.add(commentView(reply, viewer));
        }
        return list(views);
    }

    /** The replies to a comment, oldest first. */
    private List<JsonObject> repliesOf(String commentId) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject reply : mReplies) {
            if (text(reply, "parent_id").equals(commentId)) {
                rows.add(0, reply);
            }
        }
        return rows;
    }

    /** A comment or reply with its author, the user it answers, and the viewer's up vote. */
    private JsonObject commentView(JsonObject reply, String viewer) {
        JsonObject view = reply.deepCopy();
        String topicAuthor = text(find(mTopics, "id", text(reply, "topic_id")), "user_id");
        JsonObject author = find(mUsers, "user_id", text(reply, "user_id"));
        view.addProperty("user_name", text(author, "nickName"));
        view.addProperty("avatar_url", url(text(author, "avatar")));
        view.addProperty("is_lz", topicAuthor.equals(text(reply, "user_id")) ? "1" : "0");
        if (!text(reply, "to_user_id").isEmpty()) {
            view.addProperty("to_user_name", text(find(mUsers, "user_id", text(reply, "to_user_id")), "nickName"));
            view.addProperty("to_user_is_first_floor", topicAuthor.equals(text(reply, "to_user_id")) ? "1" : "0");
        }
        view.addProperty("is_up", "0".equals(votes("comment " + text(reply, "id")).get(viewer)) ? "1" : "0");
        view.addProperty("good_count", String.valueOf(number(reply, "good_count")));
        return view;
    }

    /**
     * A comment by the viewer on topic topic_id (parent_id "0", on the next floor) or a reply to
     * comment parent_id (to to_user_id when given); tells the one replied to with a notice.
     */
    private JsonObject sendComment(Map<String, String> p, String viewer) {
        String parentId = p.get("parent_id") == null ? "0" : p.get("parent_id");
        JsonObject parent = find(mReplies, "id", parentId);
        boolean comment = "0".equals(parentId);
        JsonObject topic = find(mTopics, "id", comment ? p.get("topic_id") : text(parent, "topic_id"));
        if (param(p, "content").isEmpty()) {
            return fail("400", "内容不能为空");
        }
        if (topic == null || !comment && !"0".equals(text(parent, "parent_id"))) {
            return fail("404", comment ? "话题不存在" : "评论不存在");
        }
        int floor = 1;
        for (JsonObject row : mReplies) {
            if (text(row, "topic_id").equals(text(topic, "id")) && "0".equals(text(row, "parent_id"))) {
                floor = Math.max(floor, number(row, "floor"));
            }
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject reply = new JsonObject();
        reply.addProperty("id", String.valueOf(maxId(mReplies) + 1));
        reply.addProperty("user_id", viewer);
        reply.addProperty("topic_id", text(topic, "id"));
        reply.addProperty("parent_id", parentId);
        reply.addProperty("floor", comment ? String.valueOf(floor + 1) : text(parent, "floor"));
        reply.addProperty("content", param(p, "content"));
        reply.addProperty("create_time", now);
        if (!comment && !param(p, "to_user_id").isEmpty()) {
            reply.addProperty("to_user_id", param(p, "to_user_id"));
        }
        mReplies.add(0, reply);
        String owner = comment ? text(topic, "user_id")
                : text(reply, "to_user_id").isEmpty() ? text(parent, "user_id") : text(reply, "to_user_id");
        if (!owner.equals(viewer)) {
            JsonObject notice = new JsonObject();
            notice.addProperty("id", String.valueOf(maxId(mNotices) + 1));
            notice.addProperty("user_id", owner);
            notice.addProperty("from_user_id", viewer);
            notice.addProperty("from_type", comment ? "1" : "2");
            notice.addProperty("from_floor", text(reply, "floor"));
            notice.addProperty("from_content", text(reply, "content"));
            notice.addProperty("to_id", comment ? text(topic, "id") : parentId);
            notice.addProperty("to_content", comment ? text(topic, "title") : text(parent, "content"));
            notice.addProperty("create_time", now);
            mNotices.add(0, notice);
        }
        return ok(null);
    }

    /** Deletes the viewer's own (or, for an admin, any) comment with its replies, or reply. */
    private JsonObject deleteComment(String id, String viewer) {
        JsonObject reply = find(mReplies, "id", id);
        if (reply == null) {
            return fail("404", "评论不存在");
        }
        if (!viewer.equals(text(reply, "user_id")) && !"1".equals(text(find(mUsers, "user_id", viewer), "is_admin"))) {
            return fail("403", "没有删除权限");
        }
        mReplies.removeAll(repliesOf(id));
        mReplies.remove(reply);
        return ok(null);
    }

    private JsonObject upload(Upload upload) {
        if (upload == null || upload.bytes.length == 0) {
            return fail("400", "没有图片");
        }
        String id = String.valueOf(mUploads.size() + 1);
        String name = "upload-" + id + (upload.name.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
        mUploads.put(name, upload.bytes);
        mUploadIds.put(id, name);
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        return ok(data);
    }

    /** A new topic by the viewer with the uploads named by params[image_ids][i]; "601" if too soon. */
    private JsonObject send(Map<String, String> p, String viewer) {
        long now = System.currentTimeMillis();
        Long last = mLastPost.get(viewer);
        if (last != null && now - last < mPostInterval) {
            return fail("601", "发帖太频繁，请稍后再试");
        }
        String title = param(p, "title");
        String content = param(p, "content");
        JsonArray images = new JsonArray();
        for (int i = 0; p.containsKey("image_ids][" + i); i++) {
            String name = mUploadIds.get(p.get("image_ids][" + i));
            if (name == null) {
                return fail("400", "图片不存在");
            }
            images.add(name);
        }
        if (title.isEmpty() && content.isEmpty() && images.size() == 0) {
            return fail("400", "内容不能为空");
        }
        JsonObject topic = new JsonObject();
        topic.addProperty("id", String.valueOf(++mLastTopicId));
        topic.addProperty("user_id", viewer);
        topic.addProperty("title", title);
        topic.addProperty("content", content);
        topic.addProperty("reply_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
        topic.add("images", images);
        topic.add("labels", new JsonArray());
        mTopics.add(0, topic);
        mLastPost.put(viewer, now);
        JsonObject data = new JsonObject();
        data.addProperty("id", text(topic, "id"));
        return ok(data);
    }

    /**
     * Oldest first: last_id "0" gives the newest page, otherwise the page just below last_id.
     * Hides what the user (or, anonymous, params[max_delete_id]) cleared.
     */
    private JsonObject announcements(Map<String, String> p, String viewer) {
        long cleared = cleared(p, viewer);
        long below = parse(p.get("last_id"));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject message : mAnnouncements) {
            if (id(message) > cleared && (below == 0 || id(message) < below)) {
                JsonObject view = message.deepCopy();
                for (JsonElement entry : view.has("data") ? view.getAsJsonArray("data") : new JsonArray()) {
                    picture(entry.getAsJsonObject(), "image");
                }
                rows.add(view);
            }
        }
        return list(rows.subList(Math.max(0, rows.size() - mListSize), rows.size()));
    }

    /** The id of the last announcement the user (or, anonymous, params[max_delete_id]) cleared. */
    private long cleared(Map<String, String> p, String viewer) {
        return viewer != null ? (mCleared.containsKey(viewer) ? mCleared.get(viewer) : 0) : parse(p.get("max_delete_id"));
    }

    /** The viewer's notices; the first page ("0") marks them read up to its newest. */
    private JsonObject notices(String lastId, String viewer) {
        List<JsonObject> rows = noticesOf(viewer);
        if (parse(lastId) == 0 && !rows.isEmpty()) {
            mNoticesRead.put(viewer, id(rows.get(0)));
        }
        return page(rows, lastId);
    }

    /**
     * The message centre's two rows: the newest shown announcement with the count of those above
     * params[max_id], and the viewer's newest notice with the count of those not yet read.
     */
    private JsonObject summary(Map<String, String> p, String viewer) {
        JsonObject announcement = null;
        int unread = 0;
        for (JsonObject message : mAnnouncements) {
            if (id(message) > cleared(p, viewer)) {
                announcement = message;
                unread += id(message) > parse(p.get("max_id")) ? 1 : 0;
            }
        }
        String text = announcement == null ? "" : "image".equals(text(announcement, "type"))
                ? text(announcement.getAsJsonArray("data").get(0).getAsJsonObject(), "title") : text(announcement, "text");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        rows.add(summaryRow(announcement, "announcement", "系统助手", text, unread));
        List<JsonObject> notices = noticesOf(viewer);
        JsonObject notice = notices.isEmpty() ? null : notices.get(0);
        long read = mNoticesRead.containsKey(viewer) ? mNoticesRead.get(viewer) : 0;
        unread = 0;
        for (JsonObject row : notices) {
            unread += id(row) > read ? 1 : 0;
        }
        rows.add(summaryRow(notice, "notification", "话题通知",
                notice == null ? "" : text(notice, "from_username") + "：" + text(notice, "from_content"), unread));
        return list(rows);
    }

    private static JsonObject summaryRow(JsonObject newest, String type, String title, String content, int unread) {
        JsonObject row = new JsonObject();
        row.addProperty("id", newest == null ? "0" : text(newest, "id"));
        row.addProperty("type", type);
        row.addProperty("title", title);
        row.addProperty("content", content);
        row.addProperty("create_time", text(newest, "create_time"));
        row.addProperty("unread", String.valueOf(unread));
        return row;
    }

    /** The viewer's notices, newest first, with the replier's name and avatar. */
    private List<JsonObject> noticesOf(String viewer) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject notice : mNotices) {
            if (text(notice, "user_id").equals(viewer)) {
                JsonObject view = notice.deepCopy();
                JsonObject from = find(mUsers, "user_id", text(notice, "from_user_id"));
                view.addProperty("from_username", text(from, "nickName"));
                view.addProperty("from_user_avatar", url(text(from, "avatar")));
                rows.add(view);
            }
        }
        return rows;
    }

    private JsonObject clear(Map<String, String> p, String viewer) {
        long maxId = parse(p.get("max_id"));
        if ("announcement".equals(p.get("type"))) {
            if (viewer != null && maxId > (mCleared.containsKey(viewer) ? mCleared.get(viewer) : 0)) {
                mCleared.put(viewer, maxId);
            }
        } else if ("notification".equals(p.get("type"))) {
            for (Iterator<JsonObject> it = mNotices.iterator(); it.hasNext(); ) {
                JsonObject notice = it.next();
                if (viewer != null && text(notice, "user_id").equals(viewer) && id(notice) <= maxId) {
                    it.remove();
                }
            }
        } else {
            return fail("400", "未知的消息类型");
        }
        return ok(null);
    }

    private JsonObject adverts(String position) {
        JsonArray list = new JsonArray();
        for (JsonObject advert : mAdverts) {
            if (text(advert, "position").equals(position)) {
                JsonObject view = advert.deepCopy();
                picture(view, "image");
                list.add(view);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    /** The replies written by userId, page by page from 1. */
    private JsonObject userReplies(String userId, String page) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject reply : mReplies) {
            if (text(reply, "user_id").equals(userId)) {
                JsonObject view = reply.deepCopy();
                JsonObject user = find(mUsers, "user_id", userId);
                JsonObject topic = find(mTopics, "id", text(reply, "topic_id"));
                view.addProperty("user_name", text(user, "nickName"));
                view.addProperty("avatar_url", url(text(user, "avatar")));
                view.addProperty("post_last_id", topic == null ? "0" : text(reply, "id"));
                view.addProperty("topic_title", text(topic, "title"));
                // a reply to a comment shows that comment, a comment its topic
                JsonObject parent = find(mReplies, "id", text(reply, "parent_id"));
                view.addProperty("topic_content", text(parent == null ? topic : parent, "content"));
                rows.add(view);
            }
        }
        int from = (int) Math.min(rows.size(), Math.max(0, parse(page) - 1) * mListSize);
        return list(rows.subList(from, Math.min(rows.size(), from + mListSize)));
    }

    private JsonObject follow(String toUserId, String viewer, boolean follow) {
        if (find(mUsers, "user_id", toUserId) == null || toUserId.equals(viewer)) {
            return fail("400", "不能关注该用户");
        }
        JsonObject existing = null;
        for (JsonObject row : mFollows) {
            if (text(row, "from").equals(viewer) && text(row, "to").equals(toUserId)) {
                existing = row;
            }
        }
        if (follow && existing == null) {
            JsonObject row = new JsonObject();
            row.addProperty("from", viewer);
            row.addProperty("to", toUserId);
            mFollows.add(row);
        } else if (!follow && existing != null) {
            mFollows.remove(existing);
        }
        return ok(null);
    }

    private JsonObject userView(JsonObject user, String viewer) {
        String userId = text(user, "user_id");
        int fans = 0;
        int attentions = 0;
        boolean followed = false;
        for (JsonObject row : mFollows) {
            if (text(row, "to").equals(userId)) {
                fans++;
                followed |= text(row, "from").equals(viewer);
            }
            if (text(row, "from").equals(userId)) {
                attentions++;
            }
        }
        JsonObject view = new JsonObject();
        view.addProperty("user_id", userId);
        view.addProperty("nickName", text(user, "nickName"));
        view.addProperty("avatar", url(text(user, "avatar")));
        view.addProperty("gamecard", mImageBase.replace("/images/", "/gamecard/") + userId);
        view.addProperty("signature", text(user, "signature"));
        view.addProperty("fans", String.valueOf(fans));
        view.addProperty("attentions", String.valueOf(attentions));
        view.addProperty("user_reply", String.valueOf(count(mReplies, "user_id", userId)));
        view.addProperty("user_topic", String.valueOf(count(mTopics, "user_id", userId)));
        view.addProperty("user_fav", String.valueOf(user.has("favs") ? user.getAsJsonArray("favs").size() : 0));
        view.addProperty("sex", user.has("sex") ? user.get("sex").getAsInt() : 0);
        view.addProperty("birth", text(user, "birth"));
        view.addProperty("attented_user", followed ? "1" : "0");
        return view;
    }

    /** A topic row as the lists give it, with the viewer's votes. */
    private List<JsonObject> topicViews(List<JsonObject> topics, String viewer) {
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject topic : topics) {
            JsonObject view = topic.deepCopy();
            JsonObject author = find(mUsers, "user_id", text(topic, "user_id"));
            view.addProperty("user_name", text(author, "nickName"));
            view.addProperty("avatar_url", url(text(author, "avatar")));
            // a list shows the text of the body without its links' markup
            view.addProperty("content", text(topic, "content").replaceAll("<[^>]*>", ""));
            JsonArray images = new JsonArray();
            for (JsonElement image : topic.has("images") ? topic.getAsJsonArray("images") : new JsonArray()) {
                images.add(url(image.getAsString()));
            }
            view.add("image_urls", images);
            view.addProperty("image_count", String.valueOf(images.size()));
            JsonArray covers = new JsonArray();
            for (JsonElement video : view.has("videos") ? view.getAsJsonArray("videos") : new JsonArray()) {
                picture(video.getAsJsonObject(), "image_url");
                videoUrls(video.getAsJsonObject());
                covers.add(video.getAsJsonObject().get("image_url"));
            }
            view.add("video_image_url", covers);
            view.addProperty("good_count", String.valueOf(number(topic, "good_count")));
            view.addProperty("down_count", String.valueOf(number(topic, "down_count")));
            view.addProperty("comment_count", String.valueOf(count(mReplies, "topic_id", text(topic, "id"))));
            String vote = votes(text(topic, "id")).get(viewer);
            view.addProperty("is_up", "0".equals(vote) ? "1" : "0");
            view.addProperty("is_down", "1".equals(vote) ? "1" : "0");
            JsonObject recommend = topic.has("recommend") ? topic.getAsJsonObject("recommend") : new JsonObject();
            view.addProperty("recommendCover", url(text(recommend, "cover")));
            view.addProperty("sticky_type", text(recommend, "sticky_type").isEmpty() ? "0" : text(recommend, "sticky_type"));
            view.addProperty("recommend_time", text(recommend, "time"));
            view.addProperty("is_editor", text(topic, "is_editor").isEmpty() ? "0" : text(topic, "is_editor"));
            views.add(view);
        }
        return views;
    }

    /** The topics of userId (newest first), or for type "fav" those in the user's favs. */
    private List<JsonObject> userTopics(String userId, String type) {
        JsonObject user = find(mUsers, "user_id", userId);
        JsonArray favs = user != null && user.has("favs") ? user.getAsJsonArray("favs") : new JsonArray();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject topic : mTopics) {
            if ("fav".equals(type) ? favs.contains(topic.get("id")) : text(topic, "user_id").equals(userId)) {
                rows.add(topic);
            }
        }
        return rows;
    }

    /**
     * A view template with its pictures as URLs; the rows of an album (its topic_ids) are its
     * topics as the lists give them, with publish_time and has_video.
     */
    private JsonObject template(String id) {
        JsonObject template = find(mTemplates, "id", id);
        if (template == null) {
            return fail("404", "专题不存在");
        }
        JsonObject view = template.deepCopy();
        JsonArray list = view.has("list") ? view.getAsJsonArray("list") : new JsonArray();
        for (JsonElement element : list) {
            JsonObject row = element.getAsJsonObject();
            for (String key : new String[] {"pic", "icon", "type1_icon", "type2_icon", "resource_thumb"}) {
                if (row.has(key)) {
                    picture(row, key);
                }
            }
            if (row.has("exinfo")) {
                picture(row.getAsJsonObject("exinfo"), "pic");
            }
        }
        for (JsonElement topicId : view.has("topic_ids") ? view.remove("topic_ids").getAsJsonArray() : new JsonArray()) {
            JsonObject topic = find(mTopics, "id", topicId.getAsString());
            if (topic != null) {
                JsonObject row = topicViews(Collections.singletonList(topic), null).get(0);
                row.addProperty("publish_time", text(topic, "reply_time"));
                row.addProperty("has_video", topic.has("videos") ? "1" : "0");
                list.add(row);
            }
        }
        view.add("list", list);
        return ok(view);
    }

    /** The addresses of a playable video by its id; refresh asks again, and nothing here expires. */
    private JsonObject videoInfo(String videoId) {
        for (JsonObject topic : mTopics) {
            for (JsonElement element : topic.has("videos") ? topic.getAsJsonArray("videos") : new JsonArray()) {
                JsonObject video = element.getAsJsonObject();
                if (text(video, "id").equals(videoId) && video.has("video_urls")) {
                    JsonObject data = new JsonObject();
                    data.addProperty("id", videoId);
                    data.add("video_urls", video.get("video_urls").deepCopy());
                    videoUrls(data);
                    return ok(data);
                }
            }
        }
        return fail("404", "视频不存在");
    }

    /**
     * Turns the video files named in video_urls, and the source page of a "link" video (source_url,
     * a file here), into their URLs under /videos/.
     */
    private void videoUrls(JsonObject video) {
        JsonObject urls = video.has("video_urls") ? video.getAsJsonObject("video_urls") : new JsonObject();
        for (String quality : urls.keySet()) {
            String file = text(urls, quality);
            urls.addProperty(quality, file.isEmpty() || file.startsWith("http") ? file : mVideoBase + file);
        }
        if (video.has("source_url")) {
            video.addProperty("source_url", mVideoBase + text(video, "source_url"));
        }
    }

    /** The rows after the row with id cursor ("0" = from the top), newest first. */
    private JsonObject page(List<JsonObject> rows, String cursor) {
        long after = parse(cursor);
        int start = 0;
        while (after != 0 && start < rows.size() && id(rows.get(start)) >= after) {
            start++;
        }
        return list(rows.subList(start, Math.min(rows.size(), start + mListSize)));
    }

    private JsonObject list(List<JsonObject> rows) {
        JsonArray data = new JsonArray();
        for (JsonObject row : rows) {
            data.add(row);
        }
        JsonObject reply = ok(data);
        reply.addProperty("list_size", mListSize);
        return reply;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "0");
        reply.addProperty("msg", "");
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private Map<String, String> votes(String topicId) {
        if (!mVotes.containsKey(topicId)) {
            mVotes.put(topicId, new HashMap<String, String>());
        }
        return mVotes.get(topicId);
    }

    private static void count(JsonObject topic, String action, int delta) {
        String key = "0".equals(action) ? "good_count" : "down_count";
        topic.addProperty(key, Math.max(0, number(topic, key) + delta));
    }

    private String url(String file) {
        return file.isEmpty() || file.startsWith("http") ? file : mImageBase + file;
    }

    /** Turns the picture file named by key into its URL. */
    private void picture(JsonObject row, String key) {
        row.addProperty(key, url(text(row, key)));
    }

    private static List<JsonObject> rows(JsonObject data, String key) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement row : data.has(key) ? data.getAsJsonArray(key) : new JsonArray()) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    private static JsonObject find(List<JsonObject> rows, String key, String value) {
        for (JsonObject row : rows) {
            if (text(row, key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static int count(List<JsonObject> rows, String key, String value) {
        int n = 0;
        for (JsonObject row : rows) {
            n += text(row, key).equals(value) ? 1 : 0;
        }
        return n;
    }

    /** The text of a field, "" when the row or field is missing. */
    private static String text(JsonObject row, String key) {
        return row == null || !row.has(key) || row.get(key).isJsonNull() ? "" : row.get(key).getAsString();
    }

    /** A request parameter, trimmed; "" when missing. */
    private static String param(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key).trim();
    }

    private static int number(JsonObject row, String key) {
        return (int) parse(text(row, key));
    }

    private static long id(JsonObject row) {
        return parse(text(row, "id"));
    }

    private static long maxId(List<JsonObject> rows) {
        long max = 0;
        for (JsonObject row : rows) {
            max = Math.max(max, id(row));
        }
        return max;
    }

    private static long parse(String number) {
        try {
            return Long.parseLong(number.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
