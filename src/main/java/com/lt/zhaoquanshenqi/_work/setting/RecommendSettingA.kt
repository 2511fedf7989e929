/*
 * Builds a Compose settings screen for turning personalised recommendations on and off. It shows
 * an XML title bar, a banner, a scrollable explanation and a switch image. The switch state lives
 * in one LiveData seeded from the stored preference. The Compose tree reads it through
 * observeAsState, and clicks flip it. initData registers RecommendSwitchSaver as a lifecycle-bound
 * observer, so each new value is written back to PrefsStore.
 */
package com.lt.zhaoquanshenqi._work.setting

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.MutableLiveData
import app.common.PrefsStore
import app.server.PageIds
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.app.App
import com.lt.zhaoquanshenqi.base.BaseComposeActivity
import com.lt.zhaoquanshenqi.view.HorizontalSpacer
import com.lt.zhaoquanshenqi.view.VerticalSpacer

class RecommendSettingA : BaseComposeActivity() {

    /**
     * Read once when the activity is constructed, defaulting to true, so an unsaved setting starts
     * as enabled.
     */
    private val recommendEnabled = MutableLiveData(
        PrefsStore.getBoolean(
            PageIds.recommendSettingKey(), true
        )
    )

    @Composable
    override fun ColumnScope.ContentCompose() {
        // The factory inflates the title layout. update wires the back area to a
        // FinishClickListener with interval 500 and sets the title text.
        AndroidView(factory = TitleViewFactory, modifier = Modifier
            .fillMaxWidth()
            .height(45.dp), update = {
            it.findViewById<View>(R.id.llLeft).setOnClickListener(FinishClickListener(500, this@RecommendSettingA))
            it.findViewById<TextView>(R.id.tvTitle).text = "推荐管理"
        })

        Image(
            painter = painterResource(id = R.mipmap.recommend_banner),
            contentDescription = "",
            modifier = Modifier.fillMaxWidth()
        )
        VerticalSpacer(21)
        Text(text = "个性化推荐",
            modifier = Modifier.padding(start = 10.dp),
            color = Color(0xFF333333),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        VerticalSpacer(5)
        // ContentCompose runs in a ColumnScope, so weight(1f) gives this text all height left
        // over. verticalScroll lets long text scroll inside it while the divider and switch row
        // stay below.
        val mod = Modifier
            .padding(horizontal = 10.dp)
            .fillMaxWidth()
            .weight(1f)
            .verticalScroll(rememberScrollState())
        Text(
            text = """为向您提供更便捷,更优质,个性化的商品及服务,提升您的用户体验,我们会基于如下必要的信息向您提供商品或服务的个性化推荐和展示;
您在访问或使用${App.appName}网站或客户端时的服务日志,包括浏览记录,点击查看记录,搜索查询记录,收藏,交易,售后,关注分享信息,发布信息,以及IP地址,浏览器类型,电信运营商,使用语言,访问日期和时间.
您所使用的设备相关信息,包括设备型号,操作系统版本,设备设置,MAC地址及IMEI,IDFA,OAID等设备标识符,设备环境,移动应用列表等软硬件特征信息;
设备所在位置相关信息(包括您授权的GPS位置以及WLAN接入点,蓝牙和基站等传感器信息).
我们会基于以上信息提取您的偏好特征,并向您推荐您可能感兴趣的商品,服务或其他信息.


如果您不想看我们为您推荐的商品或服务等信息,您可以通过该页面底部按钮关闭个性化推荐功能,您可以随时开启和关闭此功能.""",
            modifier = mod,
            fontSize = 14.sp,
            color = Color(0xFF666666)
        )
        VerticalSpacer(15)
        Divider()
        VerticalSpacer(10)
        Row(modifier = Modifier.fillMaxWidth()) {
            HorizontalSpacer(10)
            // Running in the Row's scope lets weight(1f) size the label column to the width left
            // between the spacers and the switch.
            this.run {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "个性化推荐",
                        fontSize = 18.sp,
                        color = Color(0xFF333333),
                        fontWeight = FontWeight.Bold
                    )
                    VerticalSpacer(6)
                    Text(
                        text = "开启后将展示个性化推荐,提升您的浏览和使用体验.",
                        fontSize = 12.sp,
                        color = Color(0xFF999999)
                    )
                    VerticalSpacer(19)
                }
            }
            HorizontalSpacer(30)
            // The LiveData already holds a value, so the first composition sees the stored setting
            // rather than null.
            val enabled = recommendEnabled.observeAsState()
            // "!= false" treats null as on, matching the click handler's default. For example, a
            // stored false shows switch_close; a tap sets true, recomposition shows switch_open,
            // and the saver stores true.
            val id = if (enabled.value != false) R.mipmap.switch_open else R.mipmap.switch_close
            Image(
                painter = painterResource(id = id), contentDescription = "",
                modifier = this@Row.run {
                    // align is a RowScope member, hence this@Row; it centres the switch against
                    // the two-line label.
                    Modifier.align(Alignment.CenterVertically).clickable {
                        // an unset value counts as enabled
                        recommendEnabled.value = !(recommendEnabled.value ?: true)
                    }
                }
            )
            HorizontalSpacer(10)
        }

    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The activity's lifecycle bounds the observer. LiveData also delivers its current value
        // once it becomes active, so the starting value is written back too.
        recommendEnabled.observe(this, RecommendSwitchSaver)
    }
}
