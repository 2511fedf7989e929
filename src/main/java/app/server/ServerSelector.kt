/*
 * Chooses the server host once per process from a stored preference, falling back to an entry of
 * AddressConfig.ALL_ADDRESS, and exposes it as the host and a base URL. In debug builds a list
 * dialog lets the user pick another entry, which is stored and read on the next process start.
 */
package app.server

import android.widget.TextView
import app.common.PrefsStore
import app.common.showRecyclerViewDG
import app.config.AddressConfig
import app.runtime.ActivityStack
import app.ui.setViewClick
import app.ui.setupRecycler
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.base.BaseActivity

object ServerSelector {
    /**
     * Each ALL_ADDRESS entry is split on a space, with index 0 as the label and index 1 as the
     * host; debug builds default to the last entry and release builds to the first.
     */
    private val address =
        PrefsStore.getString(PageIds.addressKey()).ifEmpty {
            if (DebugConfig.isDebug()){
                AddressConfig.ALL_ADDRESS.last().split(' ')[1]
            }else{
                AddressConfig.ALL_ADDRESS[0].split(' ')[1]
            }
        }
    private val builder = StringBuilder("https").append("://").append(address).append("/")

    val host : String get() = address

    @JvmStatic
    fun getBaseUrl(): StringBuilder = builder

    fun showAddressDialog(activity: BaseActivity) {
        if (!DebugConfig.isDebug()){return}
        activity.showRecyclerViewDG {
            setupRecycler(AddressConfig.ALL_ADDRESS.map { it.split(' ') }, R.layout.i_text) {
                defaultBindItemNoState { holder, data, _ ->
                    // the entry of the server in use is marked with "*"
                    holder.itemView.findViewById<TextView>(R.id.tv).text =
                        "${data[0]}${if (data[1] == host) "*" else ""}"
                    // The new host is only stored here; address was fixed when this object loaded,
                    // so it is used from the next start.
                    setViewClick(holder) { position ->
                        PrefsStore.putString(PageIds.addressKey(), list[position][1])
                        ActivityStack.markAppExit()
                    }
                }
            }
        }
    }
}
