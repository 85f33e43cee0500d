/*
 * Declares two callbacks keyed by user id: adding a friend and sending a message.
 */
package com.belrimex.www.zww

interface AddFriendActivityListener{
    fun addFriend(userId: String,isauth:Int)
    fun sendMsg(userId: String,username:String)
}
