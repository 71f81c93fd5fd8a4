/*
 * Application subclass that keeps a static reference to itself, runs preference, file and
 * image-picker setup at startup, and tracks the logged-in user through a LitePal UserModel row
 * plus a uid preference. Login state is restored lazily: isLogin reloads the first stored user
 * when the in-memory flag or user is missing. initWaterData seeds the database on first run from
 * two JSON assets, each parsed on its own background thread. The detail thread then copies each
 * entry's watermark and demo images from assets into the cache folder and saves the local paths
 * back onto the rows.
 */
package com.thl.waterframe;

import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rx.img.RxImagePicker;
import com.thl.framework.base.BaseApplication;
import com.ixlato.camera.utils.FileUtil;
import com.thl.waterframe.bean.UserModel;
import com.thl.waterframe.bean.WaterClassfyModel;
import com.thl.waterframe.bean.WaterModel;
import com.thl.waterframe.bean.base.BaseModel;
import com.thl.waterframe.config.AppFileConfig;
import com.ixlato.camera.app.GlideImageLoader;
import com.thl.waterframe.config.PreferenceConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

import org.litepal.LitePal;

public abstract class FrameApplication extends BaseApplication<UserModel> {

    /**
     * Set in onCreate and static, so the base activity and fragment can reach login state without
     * a Context; null until onCreate runs.
     */
    public static FrameApplication mContext;

    /**
     * In-memory copy of the logged-in user; null after logout or before isLogin first loads it.
     */
    public UserModel mUser;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        PreferenceConfig.init(this);
        AppFileConfig.init(mContext);
        RxImagePicker.init(new GlideImageLoader());
    }

    @Override
    public boolean isLogin() {
        // The fast path needs both the flag and the cached user; otherwise the stored row decides,
        // and setLoginOut or setLoginIn rewrites the flag, cached user and uid preference to
        // match.
        if (isLogin && mUser != null) {
            return true;
        } else {
            // findFirst gives null when no UserModel row exists, which is treated as logged out.
            mUser = LitePal.findFirst(UserModel.class);
            if (mUser == null) {
                setLoginOut();
            } else {
                setLoginIn(mUser);
            }
        }
        return isLogin;
    }

    @Override
    public void setLoginOut() {
        isLogin = false;
        if (mUser != null) {
            // Deleting the row means a later isLogin finds no user and stays logged out.
            mUser.delete();
            mUser = null;
        }
        PreferenceConfig.setKeyValue("uid_of_login", "");
    }

    @Override
    public void setLoginIn(UserModel data) {
        mUser = data;
        // Saved before the flag is set, so after a restart isLogin can restore the session from
        // the database.
        mUser.save();
        isLogin = true;
        PreferenceConfig.setKeyValue("uid_of_login", mUser.getF_UserId());
    }


    /**
     * Seeds only when both tables are empty; if either already holds a row, neither file is loaded
     * again.
     */
    public void initWaterData() {
        final WaterClassfyModel classfyModel = LitePal.findFirst(WaterClassfyModel.class);
        final WaterModel model = LitePal.findFirst(WaterModel.class);
        if (classfyModel == null && model == null) {
            // The two loads run on separate threads with no ordering between them, and this method
            // returns before either finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String resultString = "";
                    // 将assets中的JSON文件内容转化为字符串
                    StringBuilder builder = new StringBuilder();
                    // 获取assets资源管理器
                    AssetManager assetManager = getAssets();
                    // 通过管理器打开文件并读取
                    try {
                        // Assets are decoded as GBK, so the JSON files must be stored in that
                        // encoding for non-ASCII text to read correctly.
                        InputStreamReader isr = new InputStreamReader(
                                assetManager.open("CategoryList.json"), "GBK");
                        BufferedReader bf = new BufferedReader(isr);
                        String line;
                        // readLine strips line breaks, which JSON tolerates because they are only
                        // whitespace between tokens.
                        while ((line = bf.readLine()) != null) {
                            builder.append(line);
                        }
                        bf.close();
                        isr.close();
                        resultString = builder.toString();
                        //解析JSON数据
                        BaseModel<List<WaterClassfyModel>> data = new Gson().fromJson(resultString, new TypeToken<BaseModel<List<WaterClassfyModel>>>() {
                        }.getType());
                        LitePal.saveAll(data.getData());
                    } catch (Exception e) {
                        // Any failure in reading, parsing or saving is only printed, leaving the
                        // table empty.
                        e.printStackTrace();
                    }
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String resultString = "";
                    // 将assets中的JSON文件内容转化为字符串
                    StringBuilder builder = new StringBuilder();
                    // 获取assets资源管理器
                    AssetManager assetManager = getAssets();
                    // 通过管理器打开文件并读取
                    try {
                        InputStreamReader isr = new InputStreamReader(
                                assetManager.open("DetailList.json"), "GBK");
                        BufferedReader bf = new BufferedReader(isr);
                        String line;
                        while ((line = bf.readLine()) != null) {
                            builder.append(line);
                        }
                        bf.close();
                        isr.close();
                        resultString = builder.toString();
                        //解析JSON数据
                        BaseModel<List<WaterModel>> data = new Gson().fromJson(resultString, new TypeToken<BaseModel<List<WaterModel>>>() {
                        }.getType());
                        LitePal.saveAll(data.getData());
                        // Files are copied after saveAll so each model already has a database id
                        // for update(getId()).
                        initWaterFile(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * For each model, copies the demo and watermark images from the assets water folder into the
     * cache folder unless the target file exists, then stores both local paths on the row.
     */
    private void initWaterFile(List<WaterModel> list) {
        if (list != null && list.size() > 0) {
            // 获取assets资源管理器
            AssetManager assetManager = getAssets();
            for (WaterModel model : list) {
                String demo = saveImg(model, assetManager);
                String water = model.getF_MarkFileUrl();
                // The asset is looked up by the file name FileUtil takes from the URL, so each
                // asset must carry that same name.
                String localWater = FileUtil.getNewFilePath(water, AppFileConfig.getCacheFile());
                File file = new File(localWater);
                // Existing files are not copied again, so repeat runs only refresh the stored
                // paths.
                if (!file.exists()) {
                    // 通过管理器打开文件并读取
                    try {
                        InputStream is = assetManager.open("water/" + FileUtil.getFileNameWithSuffix(water));
                        OutputStream output = new FileOutputStream(localWater);// 文件地址，new一个字节文件输出流
                        // Copies in 1024-byte chunks; read returns -1 at end of stream, and only
                        // length bytes of the final chunk are written.
                        byte[] bytes = new byte[1024];
                        int length;
                        while ((length = is.read(bytes)) != -1) {
                            output.write(bytes, 0, length);
                        }
                        is.close();
                        output.flush();
                        output.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The paths are stored even when the copy threw, because the catch only prints.
                model.setF_MarkFileLocalUrl(localWater);
                model.setF_DemoFileLocalUrl(demo);
                // Updating by id writes the changed fields onto the existing row instead of
                // inserting a new one.
                model.update(model.getId());
            }
        }
    }

    /**
     * Same copy loop as the watermark branch, for the demo image; returns the local path whether
     * or not a copy was made or succeeded.
     */
    private String saveImg(WaterModel model, AssetManager assetManager) {
        String demo = model.getF_DemoFileUrl();
        String localDemo = FileUtil.getNewFilePath(demo, AppFileConfig.getCacheFile());
        File file = new File(localDemo);
        if (!file.exists()) {
            // 通过管理器打开文件并读取
            try {
                InputStream is = assetManager.open("water/" + FileUtil.getFileNameWithSuffix(demo));
                OutputStream output = new FileOutputStream(localDemo);// 文件地址，new一个字节文件输出流
                byte[] bytes = new byte[1024];
                int length;
                while ((length = is.read(bytes)) != -1) {
                    output.write(bytes, 0, length);
                }
                is.close();
                output.flush();
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return localDemo;
    }
}
