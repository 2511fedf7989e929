/*
 * Builds the settings screen by filling the title and version labels and attaching a listener with
 * a 500 delay to each entry. The cache size is summed inside a TaskScheduler block and then shown
 * through CoroutineLauncher. The cache-clear listener later overwrites the same tvCache2 label
 * with 0B.
 */
package com.lt.zhaoquanshenqi._work.setting

import android.os.Bundle
import android.widget.TextView
import app.core.CoroutineLauncher
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.base.BaseActivity
import app.common.AppLauncher
import app.common.TaskScheduler
import app.common.formatFileSize
import app.common.getFileSize
import app.runtime.CacheManager

/**
 * 设置页面
 */
class SettingsA : BaseActivity() {
    override fun createContentView(savedInstanceState: Bundle?): Int? {
        return R.layout.a_settings
    }

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "设置"
        //版本号
        findViewById<TextView>(R.id.tvVersion2).text = "v" + AppLauncher.versionName
        //加载缓存大小
        TaskScheduler.schedule {
            var cacheSize = 0L
            val allCacheDirs = CacheManager.cacheDirs
            // Adds up getFileSize over every directory in CacheManager.cacheDirs; an empty list
            // sums to 0.
            val size = allCacheDirs.sumOf { getFileSize(it) }
            cacheSize += size
            // A negative total is clamped to 0, so formatFileSize is never given a negative size.
            if (cacheSize < 0) cacheSize = 0
            // Copied into a val so the launched block captures a fixed value instead of the var.
            val totalSize = cacheSize
            CoroutineLauncher.launch { //显示缓存大小
                val sizeStr = formatFileSize(totalSize)
                // The label is written only if isAlive() returns true when this block runs.
                if(isAlive()) findViewById<TextView>(R.id.tvCache2).text = sizeStr
            }
        }
        //意见反馈
        findViewById<TextView>(R.id.tvFeedback).setOnClickListener(FeedbackClickListener(500, findViewById(R.id.tvFeedback), true))
        //隐私条款
        findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener(PrivacyPolicyClickListener(500, this))
        //关于我
        findViewById<TextView>(R.id.tvAboutMe).setOnClickListener(AboutMeClickListener(500, findViewById(R.id.tvAboutMe), true))
        //推荐设置
        findViewById<TextView>(R.id.tvRecommend).setOnClickListener(RecommendClickListener(500, findViewById(R.id.tvRecommend), true))
        //帮助
        findViewById<TextView>(R.id.tvHelp).setOnClickListener(HelpClickListener(500, findViewById(R.id.tvHelp), true))
        //清除缓存
        findViewById<TextView>(R.id.tvCache).setOnClickListener(CacheClickListener(500, this))
        //检测更新
        findViewById<TextView>(R.id.tvVersion).setOnClickListener(VersionClickListener(500, this))
    }
}
