/*
 * Declares the app's HTTP calls as a Retrofit service interface; a Retrofit instance turns it into
 * an implementation that resolves each relative path against its base URL. Most methods POST a
 * form-encoded body to the one path ajax/getResult and differ only in the header and field maps
 * passed in and the type the reply is converted to. The server operation is therefore chosen
 * solely by those maps. A few methods use their own path, GET with query parameters, or take a
 * full URL via @Url. Each method returns a Call that sends nothing until execute() or enqueue()
 * runs it.
 */
package com.belrimex.www.api;

import com.belrimex.www.data.modelBean.AccessToken;
import com.belrimex.www.data.modelBean.AppSourceDataModel;
import com.belrimex.www.data.modelBean.StoreModelBean;
import com.belrimex.www.data.modelBean.ThirdSdkModel;
import com.belrimex.www.zww.VideoForwardResponse;
import com.belrimex.www.zww.Act;
import com.belrimex.www.zww.AddFriendBean;
import com.belrimex.www.zww.AlwasBean;
import com.belrimex.www.zww.AplyGroup;
import com.belrimex.www.zww.AtcData;
import com.belrimex.www.zww.AtcDetail;
import com.belrimex.www.zww.BaseRe;
import com.belrimex.www.zww.ActivityListResponse;
import com.belrimex.www.zww.UserRankResponse;
import com.belrimex.www.zww.LiveYqRankResponse;
import com.belrimex.www.zww.GroupAuthorityResponse;
import com.belrimex.www.zww.CODE;
import com.belrimex.www.zww.AccountInfo;
import com.belrimex.www.zww.Comm;
import com.belrimex.www.zww.DP;
import com.belrimex.www.zww.DPXX;
import com.belrimex.www.zww.DataSHop;
import com.belrimex.www.zww.FL;
import com.belrimex.www.zww.Friend;
import com.belrimex.www.zww.FriendList;
import com.belrimex.www.zww.GDJC;
import com.belrimex.www.zww.GFQData;
import com.belrimex.www.zww.Gr;
import com.belrimex.www.zww.Group;
import com.belrimex.www.zww.Group2;
import com.belrimex.www.zww.GroupApply;
import com.belrimex.www.zww.GroupData;
import com.belrimex.www.zww.HomeTip;
import com.belrimex.www.zww.HotTag;
import com.belrimex.www.zww.IMUser;
import com.belrimex.www.zww.IMUserDetail;
import com.belrimex.www.zww.JLG;
import com.belrimex.www.zww.JLGGG;
import com.belrimex.www.zww.Live;
import com.belrimex.www.zww.LiveSharedPic;
import com.belrimex.www.zww.MsgBean;
import com.belrimex.www.zww.MyVBean;
import com.belrimex.www.zww.MyXH;
import com.belrimex.www.zww.ProjectGuide;
import com.belrimex.www.zww.QNToken;
import com.belrimex.www.zww.SearchUserList;
import com.belrimex.www.zww.Shop;
import com.belrimex.www.zww.ShopDetail;
import com.belrimex.www.zww.ShopMannageBean;
import com.belrimex.www.zww.Sign;
import com.belrimex.www.zww.SucaiB;
import com.belrimex.www.zww.UpBean;
import com.belrimex.www.zww.UserInfo;
import com.belrimex.www.zww.VideoList;
import com.belrimex.www.zww.YHLB;
import com.belrimex.www.zww.YSJSP;
import com.belrimex.www.zww.ZT_JD;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import www.BottomBaseDataBean;
import www.CommResultBaseBean;
import www.HomeTopBaseData;
import www.HomeTopData2BaseBean;
import www.LikeBean;
import www.LikedBean;
import www.MyLikeBaseBean;

/**
 * The two access-token methods share the GET path oauth/getAccessToken but spell their query names
 * differently. getAccessToken2 sends appid, appsecret and channel, while getAccessToken sends
 * appId and appSecret, so swapping one for the other changes the request the server sees.
 */
public interface XzRequestClient {


    /**
     * 获取AccessToken
     */
    @GET("oauth/getAccessToken")
    Call<AccessToken> getAccessToken2(@Query("appid") String appid, @Query("appsecret") String appsecret, @Query("channel") String channel);

    //GET oauth/getAccessToken
    @GET("oauth/getAccessToken")
    Call<AccessToken> getAccessToken(@Query("appId") String appid, @Query("appSecret") String appsecret);

    /**
     * 获取APP信息
     */
    @FormUrlEncoded
    @POST("appPack/getAppAllInfo")
    Call<ResponseBody> getAppInfo(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    /**
     * 获取SDK相关信息
     */
    @FormUrlEncoded
    @POST("apppack/getAppSdk")
    Call<ThirdSdkModel> getSdkData(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    /**
     * 获取清单信息
     */
    @FormUrlEncoded
    @POST("version/getXiangjianVersion")
    Call<ResponseBody> getManifestData(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    /**
     * 获取插件信息
     */
    @FormUrlEncoded
    @POST("version/getAppVersionByWebsiteId")
    Call<AppSourceDataModel> getAppSourceData(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    /**
     * 获取上传token
     */
    @FormUrlEncoded
    @POST("uploadapi/getUploadToken")
    Call<ResponseBody> getUploadToken(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    /**
     * 获取用户信息
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<UserInfo> getUserInfo(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    //GET pushimapi/getUserInfo

    @GET("pushimapi/getUserInfo")
    Call<ResponseBody> getTimUserInfo(@HeaderMap Map<String, Object> header);

    /**
     * 获取网页标题
     */
    @FormUrlEncoded
    @POST("site/getAllPageAppSettings")
    Call<ResponseBody> getAppTitleData(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);


    /**
     * 获取管理店铺信息
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<Shop.Bean> getManagerShopInfo(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<SucaiB.Bean> getMaterialList(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);//获取素材

    /**
     * getShopDetails and dpxx carry the same trailing note but differ in map value type and reply
     * type (ShopDetail.Bean versus DPXX.Bean), so they are not interchangeable.
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<ShopDetail.Bean> getShopDetails(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//获取店铺详情

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<AtcData.Bean> getAtcTitles(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//获取文章分类

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<AtcDetail.Bean> getAtcDetails(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//获取文章详情

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<Act.Data> getAtcList(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//获取文章列表

    /**
     * Map<String, Object> variants like this one send each value in its string form, so an Integer
     * 20 goes out as the field text 20. Map<String, String> variants send the text as given.
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<VideoForwardResponse> zhuanfa(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);//转发

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<AccountInfo.Bean> info(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<JLGGG.JLGG> jlg(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    /**
     * sendRequest4, sendRequest5 and sendRequest6 build identical requests from identical maps.
     * The choice among them only decides which class the reply body is read into.
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<UserRankResponse> sendRequest4(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

     @FormUrlEncoded
    @POST("ajax/getResult")
    Call<LiveYqRankResponse> sendRequest5(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<CODE.Bean> getGDM(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<GroupAuthorityResponse> sendRequest6(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    /**
     * sendRequest reads the reply as BaseRe and sendRequest3 as Live.Bean. Otherwise their
     * requests are built exactly like those of the numbered siblings.
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<BaseRe> sendRequest(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<Live.Bean> sendRequest3(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);


    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<HomeTip> getHomeTip(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);//获取首页热门话题


    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<ActivityListResponse> getaty(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);//获取首页活动

    /**
     * createGroup and getGroupAply take String-valued maps, so the caller must turn numeric fields
     * such as a page number into text before putting them in the map.
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<Group.Bean> createGroup(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//创建圈子

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<AplyGroup.Data> getGroupAply(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//获取圈子申请人

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<DPXX.Bean> dpxx(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);//获取店铺详情

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<DP.Bean> getDpList(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//获取店铺列表

    /**
     * Given the same maps, addFriend produces exactly the same HTTP request as getFriends would.
     * Only the reply type differs, here AddFriendBean.
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<AddFriendBean> addFriend(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//添加 好友 关注

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<FriendList.FriendBean> getFriends(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//获取好友 关注列表

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<Friend.Apply> getFriendsAply(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//获取好友申请

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<Comm.CommBean> getCommList(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);//获取点赞和评论处的消息

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<MsgBean> getMsgInfo(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//获取消息详情


    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<AlwasBean> getCommonlyTips(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);//获取常用语

    /**
     * getAlwasMsgList, addCommonlyTips and delCommonlyTips declare Call<Object>, so the reply is
     * converted without a model class. Callers must inspect its structure themselves or ignore it.
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<Object> getAlwasMsgList(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);//获取直播间常用语

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<LiveSharedPic> getLivePic(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);//获取分享照片

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<Object> addCommonlyTips(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);//添加常用语

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<Object> delCommonlyTips(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);//删除常用语



    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<FL.FLBean> getMyFL(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<MyXH.XHBean> getMyXh(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<DataSHop> getshoplist(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    /**
     * checkUpdate's map holds Object values, so the caller can put a numeric value straight in; it
     * is still sent as text.
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<UpBean> checkUpdate(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);//检查版本更新

    /**
     * getQNToken reads a typed QNToken reply, while getUploadToken above returns the raw
     * ResponseBody. Both are declared side by side.
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<QNToken> getQNToken(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//获取七牛token

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<HomeTopBaseData> getHomeData(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//获得首页数据

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<GroupData.Bean> getGroupInfo(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//获取圈子信息

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<GroupApply.Bean> getGroupApply(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//审核圈子申请人

    /**
     * getGroupList reads the reply as Group2.Bean while createGroup uses Group.Bean. The two group
     * models are separate classes, so a change to one does not reach the other.
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<Group2.Bean> getGroupList(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//获取圈子列表

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<Gr.Bean> getGroupme(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//获取我的圈子列表

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<HotTag.Bean> getHotSay(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);//热门话题

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<YHLB.Bean> getHYLBList(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<JLG.Bean> getAlredyShops(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<HomeTopData2BaseBean> getProjectList(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<BottomBaseDataBean> getDynamicList(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<MyLikeBaseBean> getFocusShops(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    /**
     * getManagerShop and getManagerShopInfo post to the same path with headers. getManagerShop
     * takes Object values and reads ShopMannageBean, while getManagerShopInfo takes String values
     * and reads Shop.Bean.
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<ShopMannageBean> getManagerShop(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);//获取管理的店铺信息

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<GDJC> getJC(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    /**
     * forkshop declares Call<String>, so the Retrofit instance needs a converter able to produce a
     * String from the body. Without one, Retrofit throws when this method is first called.
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<String> forkshop(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<GFQData> genServ(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    /**
     * 获取视频签名
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<Sign.Bean> getVideoSignStr(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    /**
     * 获取用户基本信息
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<IMUser.User> getIMUserInfo(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    /**
     * 获取用户基本信息(用户)
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<IMUserDetail.Bean> IMUserDetail(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    /**
     * Same shared endpoint as the rest; the result is parsed into YSJSP.Bean.
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<YSJSP.Bean> hqjlglb(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    /**
     * 直播间搜用户
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<SearchUserList> searchUserList(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    /**
     * 直播间点赞数(总数)
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<LikedBean> myLikeNumber(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    /**
     * doLike and myLikeNumber post the same kind of String map to the same path. doLike's reply is
     * read as LikeBean and myLikeNumber's as LikedBean.
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<LikeBean> doLike(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    /**
     * 发送评论
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<CommResultBaseBean> sendComm(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    /**
     * The reply is parsed into ZT_JD.Bean. As with every ajax/getResult call, the path alone does
     * not pick the operation, so the caller's field map must carry whatever selects it.
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<ZT_JD.Bean> getZT_JDList(@HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);


    /**
     * 个人主页获取该用户所有可以展示的视频列表接口
     */
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<MyVBean> getMyVideoList(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    //首页视频
    @FormUrlEncoded
    @POST("ajax/getResult")
    Call<VideoList.Bean> getHomeVideoList(@HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);


    @FormUrlEncoded
    @POST
    Call<StoreModelBean> getStoreModelBeanData(@Url String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("userapi/ckProjectAgent")
    Call<ProjectGuide> ckProject(@HeaderMap Map<String, String> headers, @FieldMap Map<String, Object> params);

    //获取html数据
    @FormUrlEncoded
    @POST
    Call<ResponseBody> getHtmlData(@Url String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    //传统post
    @FormUrlEncoded
    @POST
    Call<ResponseBody> generalRequestUrl(@Url String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, String> map);

    //传统post
    @FormUrlEncoded
    @POST
    Call<ResponseBody> generalMsgRequestUrl(@Url String url, @FieldMap Map<String, String> map);
    //传统post
    @FormUrlEncoded
    @POST
    Call<ResponseBody> generalRequestUrlRequest(@Url String url, @HeaderMap Map<String, Object> header, @FieldMap Map<String, Object> map);

    /*下载文件GET*/
    @GET
    @Streaming
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

}
