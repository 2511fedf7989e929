/*
 * Holds one goods item so it can travel as kotlinx serialization data or as an Android Parcel. A
 * Parcel carries no field names, so writeToParcel and CREATOR.createFromParcel must handle the
 * fields in the same order.
 */
package com.lt.zhaoquanshenqi.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
class GoodBean(val id: String,val type:Int, val photoUrl: String,val photoUrls: List<String>, val title: String,val oldMoney :String,val newMoney:String,
               val couponMoney:String,val couponShareUrl :String,val commission : Int):Parcelable {
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(type)
        parcel.writeString(photoUrl)
        parcel.writeStringList(photoUrls)
        parcel.writeString(title)
        parcel.writeString(oldMoney)
        parcel.writeString(newMoney)
        parcel.writeString(couponMoney)
        parcel.writeString(couponShareUrl)
        parcel.writeInt(commission)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GoodBean> {
            override fun createFromParcel(parcel: Parcel):GoodBean {
                // Reads fields in the order writeToParcel writes them. Each !! makes a null string
                // or list in the parcel throw an exception.
                return GoodBean(parcel.readString()!!,parcel.readInt(),parcel.readString()!!,parcel.createStringArrayList()!!,parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,
                    parcel.readInt())
            }
            override fun newArray(size: Int) = arrayOfNulls<GoodBean>(size)
        }
    }

}
