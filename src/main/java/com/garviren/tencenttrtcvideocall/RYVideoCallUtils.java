package com.garviren.tencenttrtcvideocall;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the sdktoken server, named by the system property ryvideocall.server, for the licence and for user
 * signatures. Only a {"code":200} answer counts; no server, an error or any other answer is a refusal.
 */
public class RYVideoCallUtils {

    private static RYVideoCallUtils sInstance;

    public static synchronized RYVideoCallUtils getInstance() {
        if (sInstance == null) sInstance = new RYVideoCallUtils();
        return sInstance;
    }

    public boolean checkAuth(String path, JSONObject data) {
        return post(path, data) != null;
    }

    public String getUserSig(String path, String userId) {
        JSONObject data = new JSONObject();
        data.put("userId", userId);
        JSONObject reply = post(path, data);
        JSONObject result = reply == null ? null : reply.getJSONObject("data");
        String userSig = result == null ? null : result.getString("userSig");
        return userSig == null ? "" : userSig;
    }

    /**
     * POSTs data as JSON; returns the answer when its code is 200, else null.
     */
    private JSONObject post(String path, JSONObject data) {
        String server = System.getProperty("ryvideocall.server");
        if (server == null) return null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                JSONObject reply = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                return reply != null && reply.getIntValue("code") == 200 ? reply : null;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
