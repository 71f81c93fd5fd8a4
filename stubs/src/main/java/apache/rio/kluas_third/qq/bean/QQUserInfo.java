// Stand-in for the QQ (Tencent) SDK wrapper's user profile bean.
package apache.rio.kluas_third.qq.bean;

public class QQUserInfo {
    private String nickname;
    private String figureurl_qq_2;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }

    public void setFigureurl_qq_2(String figureurl_qq_2) {
        this.figureurl_qq_2 = figureurl_qq_2;
    }
}
