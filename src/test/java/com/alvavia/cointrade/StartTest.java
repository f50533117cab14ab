/*
 * Drives the app from its launcher intent with AppDriver and checks what the home screen shows,
 * and how start-up recovers when permissions are refused. The first test compares the texts on the
 * home window with titles read from the /backend/seed.json test resource, then inspects the
 * new-user award dialog. The second test steps the logo screen by hand: it denies every requested
 * permission, follows the dialog to the application details settings page, grants the permissions
 * on the application shadow and returns a cancelled result, expecting MainActivity to open next.
 */
package com.alvavia.cointrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.customview.dialog.MainPage_RegisterAwardDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the launcher to the home screen, its first tab filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWithCategoriesAndFirstList() throws Exception {
        // AppDriver.next waits up to 30 s for the next started activity; the assertion below
        // requires it to be MainActivity itself.
        Activity home = AppDriver.next(AppDriver.launch(), 30000);
        assertTrue(home instanceof MainActivity);

        JSONObject seed;
        // getResourceAsStream yields null when the resource is absent, so readAllBytes would fail
        // the test with a NullPointerException.
        try (InputStream in = getClass().getResourceAsStream("/backend/seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        List<String> categories = new ArrayList<>();
        JSONArray list = seed.getJSONArray("categories");
        for (int i = 0; i < list.length(); i++) {
            // getString makes a category without a title fail here instead of silently matching
            // nothing.
            categories.add(list.getJSONObject(i).getString("title"));
        }
        List<String> items = new ArrayList<>();
        JSONArray all = seed.getJSONArray("items");
        for (int i = 0; i < all.length(); i++) {
            // optString tolerates items that have no title.
            items.add(all.getJSONObject(i).optString("title"));
        }
        // Passes only when every category title is shown and at least one item title is, polled
        // for up to 20 s while the first tab fills.
        assertTrue(AppDriver.runUntil(() -> {
            List<String> shown = AppDriver.shownTexts(home.getWindow().getDecorView());
            return shown.containsAll(categories) && shown.stream().anyMatch(items::contains);
        }, 20000));

        // a first start offers the new-user award; back on its first stage turns to the second
        assertTrue(AppDriver.runUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MainPage_RegisterAwardDialog), 10000));
        // The wait above guarantees a match, so get() does not throw here.
        Dialog award = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MainPage_RegisterAwardDialog).findFirst().get();
        // A direct onBackPressed on the first stage must keep the dialog showing and switch it to
        // the second-stage layout.
        award.onBackPressed();
        assertTrue(award.isShowing());
        assertEquals(View.VISIBLE, award.findViewById(R.id.layout_award02).getVisibility());
    }

    /** A permission denied at the request: the settings page is offered, and once granted there the app opens. */
    @Test
    public void deniedPermissionGrantedInSettingsThenEntersApp() {
        // The backend is prepared first, then the logo activity is started from the package's
        // launch intent so the permission answer can be given by hand.
        AppDriver.backend();
        Application app = RuntimeEnvironment.getApplication();
        Activity logo = AppDriver.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The request the logo screen made while starting; its code and names are sent back below.
        ShadowActivity.PermissionsRequest request = shadowOf(logo).getLastRequestedPermission();
        // Drain starts queued so far, both plain and for-result, so the later peeks see only what
        // the denial causes.
        shadowOf(logo).getNextStartedActivity();
        shadowOf(logo).getNextStartedActivityForResult();
        // One PERMISSION_DENIED per requested permission, matching the length of the names array.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        logo.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        // The denial must show an AlertDialog; the cast fails if the latest dialog is of another
        // kind.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settings start may be posted, so wait up to 5 s for it.
        AppDriver.runUntil(() -> shadowOf(logo).peekNextStartedActivityForResult() != null, 5000);
        Intent settings = shadowOf(logo).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent must also be the only plain start, and nothing else may follow it.
        assertEquals(settings, shadowOf(logo).getNextStartedActivity());
        assertNull(shadowOf(logo).peekNextStartedActivity());

        // Grant first, then deliver RESULT_CANCELED; the app must recheck the permissions rather
        // than rely on the result code.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        shadowOf(logo).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(AppDriver.next(logo, 30000) instanceof MainActivity);
    }
}
