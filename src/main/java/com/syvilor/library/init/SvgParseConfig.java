/*
 * Single static entry point that hands a Context to MarkCellBuilder.init; call it once during app
 * startup.
 */
package com.syvilor.library.init;

import android.content.Context;

import com.syvilor.library.melbebex.MarkCellBuilder;

/**
 * *description：解析配置 最好在项目初始化时配置一下<p>
 */
public class SvgParseConfig {

    /**
     * @description
     * markCellBuilder 水印构建
     * 在application中初始化一下
     */
    public static void init(Context context){
        MarkCellBuilder.init(context);
    }
}
