// Stand-in for the QQ (Tencent) SDK wrapper: sign-in answers a signed-in local user, sharing is unavailable.
package apache.rio.kluas_third.qq;

import android.content.Context;
import android.os.Bundle;

import apache.rio.kluas_third.qq.bean.QQUserInfo;

public class TencentHelper {
    public static final String LOCAL_OPEN_ID = "local_qq_user";

    public static void toTencentlogin(Context context, TencentListener listener) {
        QQUserInfo userInfo = new QQUserInfo();
        userInfo.setNickname("本地用户");
        userInfo.setFigureurl_qq_2("");
        listener.onLoginSuccess(userInfo, LOCAL_OPEN_ID);
    }

    public static void toTencentShare(Context context, TencentListener listener, Bundle params) {
        listener.onFailed(new Exception("未安装QQ，无法分享"));
    }
}
