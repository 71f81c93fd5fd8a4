/*
 * Builds the request bodies for the app's server calls and starts each call as an RxJava stream.
 * Each request method fills a request bean and adds device info through MyUtils. For user-scoped
 * calls it also adds the id from MainApplication.userInfo. The bean is then wrapped in a
 * ContentRequestBean: the bean object itself when MyUtils.isMyDebug() is true, otherwise the
 * string MyUtils.encryptString returns for its toString(). The wrapper goes to the matching
 * APIFunctions method, and the result reaches the caller's BaseObserver on the Android main
 * thread. The three getContent* helpers hold the shared wrapping steps, and several methods repeat
 * those steps inline.
 */
package com.solverio.spbj.net;

import android.content.Context;

import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.request.AddCollectBean;
import com.solverio.spbj.bean.request.BaseRequestBean;
import com.solverio.spbj.bean.request.ContentRequestBean;
import com.solverio.spbj.bean.request.HotVideoModelBean;
import com.solverio.spbj.bean.request.LoginRequestBean;
import com.solverio.spbj.bean.request.PackageUpdateRequestBean;
import com.solverio.spbj.bean.request.PayRequestBean;
import com.solverio.spbj.bean.request.SuggestRequestBean;
import com.solverio.spbj.bean.request.UserCancelRequestBean;
import com.solverio.spbj.bean.request.UserCollectionlBean;
import com.solverio.spbj.bean.request.UserRequestBean;
import com.solverio.spbj.bean.request.VideoModelBean;
import com.solverio.spbj.bean.request.VideoProcessRequestBean;
import com.solverio.spbj.bean.request.VideoProcessResultRequestBean;
import com.solverio.spbj.bean.response.ConfigCsdSerVo;
import com.solverio.spbj.bean.response.ConfigPackageUpdateVo;
import com.solverio.spbj.bean.response.ConfigShareVo;
import com.solverio.spbj.bean.response.GoodsInfoCliVo;
import com.solverio.spbj.bean.response.OrderVo;
import com.solverio.spbj.bean.response.SuggestVo;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.bean.response.VideoModelTypeVo;
import com.solverio.spbj.bean.response.VideoModelVo;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.net.retrofit.RetrofitFactory_Buss;
import com.solverio.spbj.utils.MyUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Has only static members and keeps no state of its own. The shared state it reads is
 * MainApplication.userInfo, so a user-scoped request carries whichever user is set at the moment
 * the method is called.
 */
public class MethodsRequest {

    public static String TAG = MethodsRequest.class.getName();

    /**
     * Sends an empty UserRequestBean through getContentUserRequestBean, so the body holds only
     * device info plus the current user id when a user is set.
     */
    public static void appStart(BaseObserver<BaseEntity<UserVo>> observable) {
        //todo: 启动接口
        ContentRequestBean bean = getContentUserRequestBean(new UserRequestBean());
        // A new service object is created from the factory on every call. subscribeOn runs the
        // request on the IO scheduler, and observeOn delivers the observer's callbacks on the main
        // thread, so the observer may update views. Every request method below ends with this same
        // chain.
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .appStart(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * Builds the same body as appStart and sends it to a different endpoint.
     */
    public static void getUserInfo(BaseObserver<BaseEntity<UserVo>> observable) {
        //todo: 用户信息
        ContentRequestBean bean = getContentUserRequestBean(new UserRequestBean());
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .getUserInfo(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * Repeats the steps of getContentRequestBean inline. No user id is injected, so the caller's
     * bean is sent as given plus device info.
     */
    public static void login(LoginRequestBean loginRequestBean, BaseObserver<BaseEntity<UserVo>> observable) {
        //todo: 设置设备信息到基础请求体中
        MyUtils.setDeviceInfoToBaseRequestBean(loginRequestBean);
        ContentRequestBean bean = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {  //开发者模式
            bean.setContent(loginRequestBean);
        } else {    //正常用户模式
            // Device info must be written before toString() is called. In this branch the content
            // is a string snapshot, and changes made to the bean afterwards would not reach the
            // request.
            String content = MyUtils.encryptString(loginRequestBean.toString());
            bean.setContent(content);
        }
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .login(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * Same body construction as login; only the endpoint differs, and the result is typed as
     * BaseEntity<Object>.
     */
    public static void bandLogin(LoginRequestBean loginRequestBean, BaseObserver<BaseEntity<Object>> observable) {
        //todo: 设置设备信息到基础请求体中
        MyUtils.setDeviceInfoToBaseRequestBean(loginRequestBean);
        ContentRequestBean bean = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {  //开发者模式
            bean.setContent(loginRequestBean);
        }else {    //正常用户模式
            String content = MyUtils.encryptString(loginRequestBean.toString());
            bean.setContent(content);
        }
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .bandLogin(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * Body is identical to appStart's: device info plus the current user id, when one is set.
     */
    public static void quitLogin(BaseObserver<BaseEntity<UserVo>> observable) {
        //todo: 退出登陆
        ContentRequestBean requestBean = getContentUserRequestBean(new UserRequestBean());
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .quitLogin(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * Uses the cancel helper, so the user id travels as a one-element ids array rather than in a
     * userId field.
     */
    public static void cancelAccount(BaseObserver<BaseEntity<UserVo>> observable) {
        //todo: 注销账户
        ContentRequestBean requestBean = getContentUserCancelRequestBean(new UserCancelRequestBean());
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .cancelAccount(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    public static void getShare(BaseObserver<BaseEntity<ConfigShareVo>> observable) {
        //todo: 获取分享信息
        ContentRequestBean requestBean = getContentUserRequestBean(new UserRequestBean());
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .getShare(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * Not user-scoped: only device info and the fixed code are sent, with no user id.
     */
    public static void getPackageUpdateStatus(BaseObserver<BaseEntity<ConfigPackageUpdateVo>> observable) {
        //todo: 获取包更新
        PackageUpdateRequestBean requestBeanVo = new PackageUpdateRequestBean();
        // The code is set before wrapping, because in the non-debug branch the bean is turned into
        // a string at wrap time.
        requestBeanVo.setCode(132);
        ContentRequestBean requestBean = getContentRequestBean(requestBeanVo);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .getPackageUpdateStatus(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * The response data is a list of goods entries; the request carries only device info and the
     * user id.
     */
    public static void getVipInfo(BaseObserver<BaseEntity<List<GoodsInfoCliVo>>> observable) {
        //todo: 获取vip信息
        ContentRequestBean requestBean = getContentUserRequestBean(new UserRequestBean());
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .getVipInfo(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * A bare BaseRequestBean goes through getContentRequestBean, so the body contains device info
     * only.
     */
    public static void getServerQQ(BaseObserver<BaseEntity<List<ConfigCsdSerVo>>> observable) {
        //todo: 获取服务qq信息
        ContentRequestBean requestBean = getContentRequestBean(new BaseRequestBean());
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .getServerQQ(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * The caller's SuggestRequestBean goes through the user helper. Any userId the caller set is
     * replaced whenever a user is logged in.
     */
    public static void suggestion(SuggestRequestBean suggestRequestBean, BaseObserver<BaseEntity<SuggestVo>> observable) {
        //todo: 产品建议
        ContentRequestBean requestBean = getContentUserRequestBean(suggestRequestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .suggestion(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * The caller's PayRequestBean gets the same user-id handling as suggestion before being
     * wrapped.
     */
    public static void payForVipWithWX(PayRequestBean payRequestBean, BaseObserver<BaseEntity<OrderVo>> observable) {
        //todo: 微信充值
        ContentRequestBean requestBean = getContentUserRequestBean(payRequestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .payForVipWithWX(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * Same body as payForVipWithWX, sent to a different endpoint with an untyped result.
     */
    public static void payForVipWithAli(PayRequestBean payRequestBean, BaseObserver<BaseEntity<Object>> observable) {
        //todo: 支付宝充值
        ContentRequestBean requestBean = getContentUserRequestBean(payRequestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .payForVipWithAli(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * 设置基础请求
     */
    public static ContentRequestBean getContentRequestBean(BaseRequestBean loginRequestBean) {
        //todo: 设置设备信息到基础请求体中、加密
        MyUtils.setDeviceInfoToBaseRequestBean(loginRequestBean);

        // Changes the passed bean in place by adding device info, then wraps it. The caller's
        // object is therefore altered, and reusing it for another call sends the same device
        // fields again.
        ContentRequestBean bean = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {  //开发者模式
            bean.setContent(loginRequestBean);
        } else {    //正常用户模式
            // Example: in normal mode the ContentRequestBean carries one string; in debug mode it
            // carries the bean object itself.
            String content = MyUtils.encryptString(loginRequestBean.toString());
            bean.setContent(content);
        }
        return bean;
    }

    /**
     * 设置用户信息
     */
    public static ContentRequestBean getContentUserRequestBean(UserRequestBean requestBean) {
        //todo: 设置设备信息到基础请求体中
        MyUtils.setDeviceInfoToBaseRequestBean(requestBean);
        // With no logged-in user, the user id is left as the request bean was built. A logged-in
        // user whose id is -1 is sent as 0. Otherwise the value is replaced by the logged-in
        // user's id, so ids set by callers are overwritten.
        if (MainApplication.userInfo != null) {
            // Example: a user id of -1 becomes userId 0, and an id of 57 is sent as 57.
            if(MainApplication.userInfo.getId() == -1){
                requestBean.setUserId(0);
            }else {
                requestBean.setUserId(MainApplication.userInfo.getId());
            }
        }
        // Wrapping happens after the id is set, so the id is inside the string produced in normal
        // mode.
        ContentRequestBean bean = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {  //开发者模式
            bean.setContent(requestBean);
        }else {    //正常用户模式
            String content = MyUtils.encryptString(requestBean.toString());
            bean.setContent(content);
        }
        return bean;
    }

    /**
     * 设置用户信息
     */
    public static ContentRequestBean getContentUserCancelRequestBean(UserCancelRequestBean requestBean) {
        //todo: 设置设备信息到基础请求体中
        MyUtils.setDeviceInfoToBaseRequestBean(requestBean);
        // Applies the same rule as getContentUserRequestBean, but writes the id as a one-element
        // ids array. An id of -1 gives {0} and 57 gives {57}. With no user set, ids is left as the
        // bean was built.
        if (MainApplication.userInfo != null) {
            if(MainApplication.userInfo.getId() == -1){//todo:游客id = 0
                requestBean.setIds(new long[]{0});
            }else {
                requestBean.setIds(new long[]{MainApplication.userInfo.getId()});
            }
        }
        // Same debug/normal wrapping split as the other two helpers.
        ContentRequestBean bean = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {  //开发者模式
            bean.setContent(requestBean);
        }else {    //正常用户模式
            String content = MyUtils.encryptString(requestBean.toString());
            bean.setContent(content);
        }
        return bean;
    }

    /**
     * 是否可以解析
     */
    public static void isProcessVideoLink(BaseObserver<BaseEntity<Object>> observable) {
        //todo: 设置设备信息到基础请求体中
        BaseRequestBean loginRequestBean = new BaseRequestBean();
        // Inline equivalent of getContentRequestBean(new BaseRequestBean()); no user id is added.
        MyUtils.setDeviceInfoToBaseRequestBean(loginRequestBean);
        ContentRequestBean bean = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {  //开发者模式
            bean.setContent(loginRequestBean);
        }else {    //正常用户模式
            String content = MyUtils.encryptString(loginRequestBean.toString());
            bean.setContent(content);
        }
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .isProcessVideoLink(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * 去水印解析
     */
    public static void processVideoLink(Context context, String url, BaseObserver<BaseEntity<Object>> observable) {
        //todo: 设置设备信息到基础请求体中
        VideoProcessRequestBean vReqProBean = new VideoProcessRequestBean();
        // The url is set before device info and wrapping, so it is part of the encrypted content
        // in normal mode.
        vReqProBean.setUrl(url);
        MyUtils.setDeviceInfoToBaseRequestBean(vReqProBean);
        ContentRequestBean bean = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {  //开发者模式
            bean.setContent(vReqProBean);
        }else {    //正常用户模式
            String content = MyUtils.encryptString(vReqProBean.toString());
            bean.setContent(content);
        }
        // The package name is set on the outer wrapper after the content is built. It is sent
        // beside the content rather than inside the encrypted string.
        bean.setPackageName(context.getPackageName());
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .processVideoLink(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * 查询解析结果
     */
    public static void getVideoLinkProcessResult(Context context, String oid, BaseObserver<BaseEntity<Object>> observable) {
        //todo: 设置设备信息到基础请求体中
        VideoProcessResultRequestBean vReqProBean = new VideoProcessResultRequestBean();
        // The caller's order id goes into the inner bean and is encrypted with it in normal mode.
        vReqProBean.setOrderId(oid);
        MyUtils.setDeviceInfoToBaseRequestBean(vReqProBean);
        ContentRequestBean bean = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {  //开发者模式
            bean.setContent(vReqProBean);
        }else {    //正常用户模式
            String content = MyUtils.encryptString(vReqProBean.toString());
            bean.setContent(content);
        }
        // As in processVideoLink, the package name is added to the wrapper and not to the
        // encrypted content.
        bean.setPackageName(context.getPackageName());
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .getVideoLinkProcessResult(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * 模板分类列表
     */
    public static void getTemplateTypeList(BaseObserver<BaseEntity<List<VideoModelTypeVo>>> observable) {
        // User-scoped through the helper, with no extra fields beyond device info and user id.
        ContentRequestBean requestBean = getContentUserRequestBean(new UserRequestBean());
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .getTemplateTypeList(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * 模板热列表
     */
    public static void getHotTemplateList(int pageNum, int pageSize, BaseObserver<BaseEntity<VideoModelVo>> observable) {
        // The page number and size are copied exactly as given, with no range checks here. The
        // user id is added by the helper.
        HotVideoModelBean requestBean = new HotVideoModelBean();
        requestBean.setPageNum(pageNum);
        requestBean.setPageSize(pageSize);
        ContentRequestBean requestBeanVo = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .getHotTemplateList(requestBeanVo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * 模板列表
     */
    public static void getTemplateList(int pageNum, int pageSize, int templateTypeId, BaseObserver<BaseEntity<VideoModelVo>> observable) {
        // Adds the template type id to the paging fields before the helper adds device info and
        // the user id.
        VideoModelBean requestBean = new VideoModelBean();
        requestBean.setPageNum(pageNum);
        requestBean.setPageSize(pageSize);
        requestBean.setTemplateTypeId(templateTypeId);
        ContentRequestBean requestBeanVo = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .getTemplateList(requestBeanVo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * 模板收藏列表
     */
    public static void getUserCollections(int pageNum, int pageSize, BaseObserver<BaseEntity<VideoModelVo>> observable) {
        // Sends paging fields plus the user id. The response is the same VideoModelVo page type
        // the template lists use.
        UserCollectionlBean requestBean = new UserCollectionlBean();
        requestBean.setPageNum(pageNum);
        requestBean.setPageSize(pageSize);
        ContentRequestBean requestBeanVo = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .getUserCollections(requestBeanVo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * 模板收藏数量
     */
    public static void getUserCollectionSize(BaseObserver<Integer> observable) {
        // Only the total is read from the response, so the request asks for page 0 with a single
        // item to keep the returned page small.
        UserCollectionlBean requestBean = new UserCollectionlBean();
        requestBean.setPageNum(0);
        requestBean.setPageSize(1);
        ContentRequestBean requestBeanVo = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .getUserCollections(requestBeanVo)
                .map(new Function<BaseEntity<VideoModelVo>, Integer>() {
                    @Override
                    public Integer apply(BaseEntity<VideoModelVo> videoModelVoBaseEntity) throws Exception {
                        int size = 0;
                        // Any exception while reading the total gives 0, for example when
                        // getData() returns null. A response whose total is 12 delivers 12 to the
                        // observer.
                        try {
                            size = videoModelVoBaseEntity.getData().getTotal();
                        }catch (Exception e){
                            size = 0;
                        }

                        return size;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * 模板添加收藏
     */
    public static void addCollection(long templateId, BaseObserver<BaseEntity<Boolean>> observable) {
        // Builds the bean by hand instead of using a helper. It applies the same rule of -1
        // becoming 0 and leaves userId at the bean's default when no user is set.
        AddCollectBean requestBean = new AddCollectBean();
        requestBean.setTemplateId(templateId);
        if (MainApplication.userInfo != null) {
            if(MainApplication.userInfo.getId() == -1){
                requestBean.setUserId(0);
            }else {
                requestBean.setUserId(MainApplication.userInfo.getId());
            }
        }
        //todo: 设置设备信息到基础请求体中
        MyUtils.setDeviceInfoToBaseRequestBean(requestBean);

        ContentRequestBean bean = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {  //开发者模式
            bean.setContent(requestBean);
        } else {    //正常用户模式
            String content = MyUtils.encryptString(requestBean.toString());
            bean.setContent(content);
        }

        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .addCollection(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * 模板删除收藏
     */
    public static void deleteCollection(long templateId, BaseObserver<BaseEntity<Boolean>> observable) {
        // Uses the same AddCollectBean and steps as addCollection; only the endpoint called
        // differs.
        AddCollectBean requestBean = new AddCollectBean();
        requestBean.setTemplateId(templateId);
        if (MainApplication.userInfo != null) {
            if(MainApplication.userInfo.getId() == -1){
                requestBean.setUserId(0);
            }else {
                requestBean.setUserId(MainApplication.userInfo.getId());
            }
        }
        //todo: 设置设备信息到基础请求体中
        MyUtils.setDeviceInfoToBaseRequestBean(requestBean);

        ContentRequestBean bean = new ContentRequestBean();
        // Same debug/normal split: the bean object in debug mode, its encrypted toString()
        // otherwise.
        if (MyUtils.isMyDebug()) {  //开发者模式
            bean.setContent(requestBean);
        } else {    //正常用户模式
            String content = MyUtils.encryptString(requestBean.toString());
            bean.setContent(content);
        }

        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .deleteCollection(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }
}
