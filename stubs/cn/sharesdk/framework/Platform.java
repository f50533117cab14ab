// Stand-in for ShareSDK: one sharing / sign-in platform. Nothing leaves the device: a share
// reports onComplete, and authorisation signs in the platform's one local account and reports its
// user map (openid, nickname, headimgurl, sex, province, city). Callbacks come on a background
// thread, as the real SDK's do.
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    /** Action codes passed to the listener. */
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;
    private PlatformDb db;

    public abstract String getName();

    public synchronized PlatformDb getDb() {
        if (db == null) {
            db = new PlatformDb(getName());
        }
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** false: use the platform app's single sign-on; either way the local account is used. */
    public void SSOSetting(boolean disable) {
    }

    public boolean isAuthValid() {
        return getDb().isAuthorized();
    }

    public void removeAccount(boolean removeCookie) {
        getDb().removeAccount();
    }

    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_SHARE, null);
                }
            }
        }).start();
    }

    /**
     * Authorises when needed and reports the account's user map. account is the id from
     * getDb().getUserId(), or null for the authorised (or newly authorised) account.
     */
    public void showUser(String account) {
        final PlatformActionListener l = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String openid = getDb().authorize();
                HashMap<String, Object> user = new HashMap<>();
                user.put("openid", openid);
                user.put("nickname", getName() + "_" + openid.substring(0, 6));
                android.content.Context context = com.mob.MobSDK.getContext();
                user.put("headimgurl", context == null ? ""
                        : "res://" + context.getPackageName() + "/" + android.R.drawable.sym_def_app_icon);
                user.put("sex", 0);
                user.put("province", "");
                user.put("city", "");
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_USER_INFOR, user);
                }
            }
        }).start();
    }

    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }
    }
}
