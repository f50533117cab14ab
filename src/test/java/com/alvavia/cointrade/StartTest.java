package com.alvavia.cointrade;

import android.app.Activity;

import com.alvavia.cointrade.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** J1: from the launcher to the home screen, its first tab filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWithCategoriesAndFirstList() throws Exception {
        Activity home = AppDriver.next(AppDriver.launch(), 30000);
        assertTrue(home instanceof MainActivity);

        JSONObject seed;
        try (InputStream in = getClass().getResourceAsStream("/backend/seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        List<String> categories = new ArrayList<>();
        JSONArray list = seed.getJSONArray("categories");
        for (int i = 0; i < list.length(); i++) {
            categories.add(list.getJSONObject(i).getString("title"));
        }
        List<String> items = new ArrayList<>();
        JSONArray all = seed.getJSONArray("items");
        for (int i = 0; i < all.length(); i++) {
            items.add(all.getJSONObject(i).optString("title"));
        }
        assertTrue(AppDriver.runUntil(() -> {
            List<String> shown = AppDriver.shownTexts(home.getWindow().getDecorView());
            return shown.containsAll(categories) && shown.stream().anyMatch(items::contains);
        }, 20000));
    }
}
