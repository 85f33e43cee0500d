/*
 * Drives the app's main screen under Robolectric through AppDriver, which launches the main
 * activity, logs a session in, switches bottom tabs and settles pending work, and checks what the
 * home tab and its feed pages show and open. Tests reach the feed in front through tab, feed or
 * list, which find the visible HomeContentFragment inside the view pager, then read cards through
 * holder, which scrolls the RecyclerView so each adapter position has a bound view. Taps that
 * leave the screen are checked with opened, which takes the next started activity and expects a
 * WebViewPage with a url extra. The main field must be set by launchMain, login or recreate before
 * any helper that reads it.
 */
package com.belrimex.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrimex.www.actguide.ProjectGuideActivity;
import com.belrimex.www.actpreviewimage.PreviewActivity;
import com.belrimex.www.zww.WebViewPage;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.belrimex.www.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The native home tab (HomeFragment2) and its feeds (HomeContentFragment) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    /**
     * Post texts, used both to find a card by its tvTContent and to check feed order; D5001's card
     * opens the detail with id=d5001, and the names follow the same numbering.
     */
    private static final String D5001 = "今天到货的新鲜荔枝，甜度很高，欢迎下单！", D5002 = "品茶沙龙报名开始了，名额有限。",
            D5004 = "店里新拍的小视频。", D5005 = "荔枝接龙开始啦，人越多越便宜！", D5006 = "今晚八点茶园直播，不见不散。",
            D5007 = "社区团购联盟月度会议，欢迎成员参加。", D5008 = "手作课回顾：孩子们用旧纸盒做了小房子、小汽车和风车。下周做纸灯笼，材料包已备好，想参加的家长记得提前报名。", D5009 = "纸灯笼材料包到了。", D5012 = "第一次手作课，欢迎来玩。";
    /**
     * Text of the dialog shown when an action needs a login; dismissLoginPrompt looks for it among
     * the latest dialog's texts.
     */
    private static final String LOGIN_PROMPT = "您还未登陆，是否去登陆";

    /**
     * JUnit builds a new instance for each test method, so each test gets its own driver and its
     * own main field.
     */
    private final AppDriver app = new AppDriver();
    /**
     * Set at the start of each test; tab, list, pull and the login helpers all read it.
     */
    private Activity main;

    @Test
    public void topProjectAndGridShowAndOpenTheirPages() {
        main = app.launchMain();
        View top = main.findViewById(R.id.topView);
        // AppDriver.texts returns the texts of the view tree in order, so this also fixes the
        // order of the top card's fields.
        assertEquals(Arrays.asList("社区团购联盟", "邻里一起团，好物更实惠", "#团购 #社区 ", "张三", "创始人", "128", "人加入",
                "活动", "周末市集", "2024-06-01"), AppDriver.texts(top));
        RecyclerView grid = main.findViewById(R.id.rv_top);
        // Grid rows join the count and 人加入 into one text, unlike the top card, which shows 128 and
        // 人加入 as separate views.
        assertEquals(Arrays.asList("社区团购联盟", "128人加入", "好茶分享会", "36人加入", "亲子手作", "52人加入"), AppDriver.texts(grid));

        top.performClick();
        assertEquals("/pages/union/projectDetail/projectDetail?id=p3001", opened());
        // The second grid row is the second project, so its detail id is p3002.
        grid.getChildAt(1).performClick();
        assertEquals("/pages/union/projectDetail/projectDetail?id=p3002", opened());
        main.findViewById(R.id.toNext1).performClick();
        assertEquals("/pages/union/projectList/projectList", opened());
        main.findViewById(R.id.homeJumpBt).performClick();
        assertEquals("/pages/union/dynamicPublish/dynamicPublish", opened());
        EditText search = main.findViewById(R.id.searchInput);
        search.setText("茶");
        // The search fires on the IME search action, not on each keystroke; the keyword is
        // appended to the list url as typed.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("/pages/union/projectList/projectList?keyword=茶", opened());
    }

    /** The guide waits for a login; a user who is no agent never sees it, an agent sees it once. */
    @Test
    public void projectGuideShowsOnceForAnAgent() {
        // Removing the key makes the app treat the guide as never shown.
        SPUtils.getInstance().remove("showProjectGuide"); // a fresh install
        login(LISI);
        // LISI is no agent, so the main screen stays in front after the login.
        assertSame(main, app.current());
        // ZHANGSAN logs in on the same main screen, which is what brings the guide up.
        loginAgain(ZHANGSAN);
        Activity guide = app.current();
        assertTrue(String.valueOf(guide), guide instanceof ProjectGuideActivity);
        // Tapping the guide's root closes it; settle lets the finish run before the front activity
        // is checked.
        guide.findViewById(R.id.project_guide_root).performClick();
        app.settle();
        assertSame(main, app.current());
        // Leaving 首页 and coming back runs the home tab's display again; the guide must not return,
        // which proves it shows once.
        app.tab(main, "市场");
        app.tab(main, "首页");
        assertSame(main, app.current());
    }

    @Test
    public void eachTabListsItsFeed() {
        main = app.launchMain();
        // The strip's titles in order; tab() matches by title, so only this check depends on the
        // order.
        assertEquals(Arrays.asList("关注", "推荐", "市场", "项目", "活动", "会议", "接龙", "直播"), AppDriver.texts(main.findViewById(R.id.tl_2)));
        // 关注 is in front on launch and, with nothing followed, lists shops as label, name, fan
        // count and an optional description; 李四茶铺 has none, so its row has three texts.
        assertEquals(Arrays.asList("关注", "张三的小店", "1粉丝", "本地新鲜水果，当天配送", "关注", "李四茶铺", "0粉丝"),
                AppDriver.texts(list()));
        // The first page of 推荐 holds 10 posts; D5012, the 11th, only arrives through load-more.
        assertEquals(Arrays.asList(D5005, D5006, D5007, D5004, D5002, D5001, D5008, D5009, "周末手作课满员了。", "新的手作教室布置好了。"),
                contents(tab("推荐")));
        // Each category tab lists only its own subset of the same posts.
        assertEquals(Collections.singletonList(D5001), contents(tab("市场")));
        assertEquals(Arrays.asList(D5007, D5002, D5001), contents(tab("项目")));
        assertEquals(Collections.singletonList(D5002), contents(tab("活动")));
        assertEquals(Collections.singletonList(D5007), contents(tab("会议")));
        assertEquals(Collections.singletonList(D5005), contents(tab("接龙")));
        assertEquals(Collections.singletonList(D5006), contents(tab("直播")));
    }

    /** A re-created main screen (a rotation) gets its feeds back, each with its own title. */
    @Test
    public void aRecreatedMainScreenKeepsItsFeeds() {
        app.launchMain();
        // recreate returns the new activity, so main is replaced; the old instance is destroyed
        // and its views are no longer in front.
        main = app.recreate();
        // Checking a tab other than the first shows the restored pages are tied to their titles
        // and do not all show the first feed.
        assertEquals(Collections.singletonList(D5001), contents(tab("市场")));
    }

    /** Without network a pull and a load-more end as failed; the next load-more asks for the page that failed. */
    @Test
    public void aFailedLoadEndsAndTheNextLoadMoreAsksForTheSamePage() {
        main = app.launchMain();
        RecyclerView list = tab("推荐");
        // From here requests fail, so both loads below end with an error.
        AppDriver.serverDown();
        pull();
        // The home tab's refresh layout must come back to None rather than stay refreshing after
        // the failure.
        assertEquals(RefreshState.None, ((SmartRefreshLayout) main.findViewById(R.id.smart)).getState());
        loadMore(list);
        // Load-more belongs to the list's own refresh layout, its parent, not to R.id.smart.
        assertEquals(RefreshState.None, ((SmartRefreshLayout) list.getParent()).getState());
        AppDriver.server();
        loadMore(list);
        // 11 means the retry asked for page 2 again: 10 shown plus the 11th; had the page counter
        // moved on after the failure, page 3 would come back empty and leave 10.
        assertEquals(11, contents(list).size());
    }

    /** 推荐 holds 11 posts, 10 a page: the end of the list brings the 11th, the next end brings nothing more. */
    @Test
    public void theEndOfTheListLoadsTheNextPageUntilThereIsNoMore() {
        main = app.launchMain();
        RecyclerView list = tab("推荐");
        loadMore(list);
        List<String> all = contents(list);
        assertEquals(11, all.size());
        assertEquals(D5012, all.get(10));
        // The second load-more finds nothing after 11, so the list stays exactly as it was.
        loadMore(list);
        assertEquals(all, contents(list));
    }

    @Test
    public void cardsShowTextPicturesAttachedCardsAndComments() {
        // Gives the second served post one picture before launch, so D5002's card has a filled
        // grid when its holder is reused below.
        AppDriver.serveData(d -> d.getAsJsonArray("posts").get(1).getAsJsonObject().add("pics", new JsonParser().parse("[\"posts/d5002-1.png\"]")));
        main = app.launchMain();
        RecyclerView list = tab("推荐");
        int goodsAt = contents(list).indexOf(D5001);
        // Binding D5002's holder at the goods post's position acts as RecyclerView recycling it
        // for another row.
        RecyclerView.ViewHolder reused = list.getChildViewHolder(card(list, D5002)); // an activity card with a picture, recycled for the goods post
        list.getAdapter().bindViewHolder(reused, goodsAt);
        // The goods card must replace everything the activity card showed.
        assertEquals(Arrays.asList("妃子笑荔枝 2斤装", "价格：¥39.9", "销量：86", "去看看"), AppDriver.texts(reused.itemView.findViewById(R.id.goodsView)));
        // If each bind added a divider, the counts would grow past 2 and 1 on a rebound card.
        assertEquals("a rebound card keeps its dividers", Arrays.asList(2, 1), Arrays.asList(((RecyclerView) reused.itemView.findViewById(R.id.rvGrid)).getItemDecorationCount(),
                ((RecyclerView) reused.itemView.findViewById(R.id.rv_comm)).getItemDecorationCount()));
        // Rebinds every row so the hand-bound holder leaves no trace for the checks below.
        list.getAdapter().notifyDataSetChanged();
        View goods = card(list, D5001);
        // With no one logged in, the post's right label offers 关注TA.
        assertEquals(Arrays.asList("张三", "2024-05-20 10:30", "关注TA", D5001), Arrays.asList(text(goods, R.id.tvTitle),
                text(goods, R.id.addDate), text(goods, R.id.tvTitleRight), text(goods, R.id.tvTContent)));
        // D5001 has two pictures, the same two the preview receives in the next test.
        assertEquals(2, ((RecyclerView) goods.findViewById(R.id.rvGrid)).getChildCount());
        assertEquals(Arrays.asList("妃子笑荔枝 2斤装", "价格：¥39.9", "销量：86", "去看看"), AppDriver.texts(goods.findViewById(R.id.goodsView)));
        assertEquals(Arrays.asList("李四", "2024-05-20 11:02", "看起来很新鲜"), AppDriver.texts(goods.findViewById(R.id.rv_comm)));
        assertEquals("1赞", text(goods, R.id.praisenum));
        // The short text needs no expand toggle.
        assertEquals(View.GONE, goods.findViewById(R.id.tvvvvv).getVisibility());

        RecyclerView video = card(list, D5004).findViewById(R.id.rvGrid);
        assertEquals(1, video.getChildCount());
        // A video post shows a single cell with its play mark.
        assertEquals(View.VISIBLE, video.getChildAt(0).findViewById(R.id.ivPlay).getVisibility());

        View solitaire = card(list, D5005);
        // A solitaire card hides the picture grid and shows its goods block instead.
        assertEquals(View.GONE, solitaire.findViewById(R.id.rvGrid).getVisibility());
        assertEquals(Arrays.asList("妃子笑荔枝 2斤装", "¥35.0", "原价：¥39.9", "最低可降至¥", "32.0", "，快来接龙"),
                AppDriver.texts(solitaire.findViewById(R.id.llSec)));
        assertEquals(50, ((ProgressBar) solitaire.findViewById(R.id.progress)).getProgress());
        assertEquals(Arrays.asList("直播", "茶园直播", "李四茶铺"), AppDriver.texts(card(list, D5006).findViewById(R.id.live)));
        assertEquals(Arrays.asList("团购联盟月会", "2024-06-20 19:00 ~ 21:00", "南山区 深南大道 100 号", "张三的小店", "12", "人报名"),
                AppDriver.texts(card(list, D5007).findViewById(R.id.llMeeting)));

        View longText = card(list, D5008);
        TextView toggle = longText.findViewById(R.id.tvvvvv);
        TextView content = longText.findViewById(R.id.tvTContent);
        // Long text starts folded: toggle shown as 展开 and content capped at 3 lines; each tap
        // flips between 100 lines with 收起 and back.
        assertEquals(Arrays.asList(View.VISIBLE, "展开", 3), Arrays.asList(toggle.getVisibility(), toggle.getText().toString(), content.getMaxLines()));
        toggle.performClick();
        assertEquals(Arrays.asList("收起", 100), Arrays.asList(toggle.getText().toString(), content.getMaxLines()));
        toggle.performClick();
        assertEquals(Arrays.asList("展开", 3), Arrays.asList(toggle.getText().toString(), content.getMaxLines()));
    }

    @Test
    public void cardTapsOpenTheShopTheAttachedCardTheDetailAPictureAndTheCommenter() {
        main = app.launchMain();
        RecyclerView list = tab("推荐");
        View goods = card(list, D5001);
        // Each region of one card opens a different page: author name, attached goods, the card
        // itself and a commenter's avatar.
        goods.findViewById(R.id.tvTitle).performClick();
        assertEquals("/pages/shop/index/index?id=2001", opened());
        goods.findViewById(R.id.goodsView).performClick();
        assertEquals("/pages/shop/goodsDetail/goodsDetail?id=6001", opened());
        goods.performClick();
        assertEquals("/pages/union/dynamicDetails/dynamicDetails?id=d5001", opened());
        ((RecyclerView) goods.findViewById(R.id.rv_comm)).getChildAt(0).findViewById(R.id.civComm).performClick();
        assertEquals("/pages/user/userDetail/userDetail?id=u1002", opened());

        ((RecyclerView) goods.findViewById(R.id.rvGrid)).getChildAt(1).performClick();
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("currentIndex", -1));
        assertArrayEquals(new String[]{"http://img.app.sitehost.example/posts/d5001-1.png", "http://img.app.sitehost.example/posts/d5001-2.png"},
                preview.getStringArrayExtra("data"));
        ((RecyclerView) card(list, D5004).findViewById(R.id.rvGrid)).getChildAt(0).performClick();
        // opened() and the preview check have already taken every earlier start, so null means the
        // video cell started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        card(list, D5005).findViewById(R.id.llSec).performClick();
        assertEquals("/pages/shop/solitaireGoodsDetail/solitaireGoodsDetail?id=6001", opened());
        card(list, D5006).findViewById(R.id.live).performClick();
        assertEquals("/pages/live/detail/detail?id=l9001", opened());
        card(list, D5007).findViewById(R.id.llMeeting).performClick();
        assertEquals("/pages/agent/activityDetail/activityDetail?id=m4003", opened());
    }

    /** An empty comment is refused by the app, a blank one by the server (its message), a real one lands under the post. */
    @Test
    public void aSentCommentAppearsUnderThePost() {
        login(LISI);
        RecyclerView list = feed("推荐");
        // clickComm opens a bottom sheet; settle lets it show before the latest dialog is read.
        card(list, D5002).findViewById(R.id.clickComm).performClick();
        app.settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText input = sheet.findViewById(R.id.input_content);
        app.tap(sheet, "发送");
        // An empty text never reaches the server; its toast differs from the server's message for
        // a blank one below.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("   ");
        app.tap(sheet, "发送");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // A refused comment leaves the sheet open so it can be edited.
        assertTrue(sheet.isShowing());
        input.setText("我也想报名");
        app.tap(sheet, "发送");
        // A sent comment closes the sheet and shows under the post at once.
        assertFalse(sheet.isShowing());
        List<String> comment = Arrays.asList("李四", "我也想报名");
        assertTrue(texts(card(list, D5002), R.id.rv_comm).containsAll(comment));
        // After the pull the comment still shows, so the server kept it and not only the local
        // list.
        pull();
        assertTrue(texts(card(list, D5002), R.id.rv_comm).containsAll(comment));
    }

    @Test
    public void likeAndUnlikeMovePraiseCount() {
        login(LISI);
        RecyclerView list = feed("推荐");
        assertEquals("0赞", text(card(list, D5005), R.id.praisenum));
        card(list, D5005).findViewById(R.id.clickLike).performClick();
        app.settle();
        // The count moves as soon as the answer arrives, without a refresh.
        assertEquals("1赞", text(card(list, D5005), R.id.praisenum));
        pull();
        View liked = card(list, D5005);
        assertEquals("1赞", text(liked, R.id.praisenum));
        // After the pull the icon shows the liked drawable, so the state comes from the server's
        // data.
        assertEquals(R.drawable.shouyedianzan, shadowOf(((ImageView) liked.findViewById(R.id.ivLike)).getDrawable()).getCreatedFromResId());
        liked.findViewById(R.id.clickLike).performClick();
        app.settle();
        assertEquals("0赞", text(card(list, D5005), R.id.praisenum));
        pull();
        View unliked = card(list, D5005);
        assertEquals("0赞", text(unliked, R.id.praisenum));
        // Unliking returns the count to 0 and the icon to the dislike drawable.
        assertEquals(R.drawable.dislike, shadowOf(((ImageView) unliked.findViewById(R.id.ivLike)).getDrawable()).getCreatedFromResId());
    }

    /**
     * With no followed shop 关注 lists the shops, whose label follows and unfollows; a post's 关注TA follows its shop,
     * and 关注 then lists that shop's posts. The 推荐 cards show what the server took.
     */
    @Test
    public void followingAShopTurnsTheFollowTabIntoItsPosts() {
        login(LISI);
        // tvTContent4 is the first shop row's follow label in 关注.
        TextView follow = feed("关注").getChildAt(0).findViewById(R.id.tvTContent4);
        follow.performClick();
        app.settle();
        assertEquals("已关注", follow.getText().toString());
        RecyclerView list = feed("推荐");
        // A post whose shop is followed shows no 关注TA.
        assertEquals("", text(card(list, D5001), R.id.tvTitleRight));
        // Coming back to 关注 leaves the same row in place, so the kept TextView is still the live
        // label.
        tab("关注");
        follow.performClick();
        app.settle();
        assertEquals("关注", follow.getText().toString());

        list = feed("推荐");
        assertEquals("关注TA", text(card(list, D5001), R.id.tvTitleRight));
        // Following from a post's label empties it at once, without a pull.
        card(list, D5001).findViewById(R.id.tvTitleRight).performClick();
        app.settle();
        assertEquals("", text(card(list, D5001), R.id.tvTitleRight));
        // With a shop followed, 关注 lists that shop's posts, four of them.
        assertEquals(Arrays.asList(D5005, D5007, D5004, D5001), contents(feed("关注")));
    }

    @Test
    public void deletingOnesOwnPostAsksFirst() {
        login(WANGWU);
        RecyclerView list = feed("推荐");
        assertEquals("", text(card(list, D5001), R.id.tvTitleRight));
        assertEquals("关注TA", text(card(list, D5002), R.id.tvTitleRight));
        // On the logged-in user's own post the right label is the delete action, and it asks
        // before deleting.
        card(list, D5009).findViewById(R.id.tvTitleRight).performClick();
        app.settle();
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog()).contains("是否删除该动态？"));
        // 取消 closes the dialog and keeps the post.
        app.tap(ShadowDialog.getLatestDialog(), "取消");
        assertTrue(contents(list).contains(D5009));
        card(list, D5009).findViewById(R.id.tvTitleRight).performClick();
        app.settle();
        app.tap(ShadowDialog.getLatestDialog(), "删除");
        // The post leaves the list as soon as the delete is answered.
        assertFalse(contents(list).contains(D5009));
        pull();
        List<String> fresh = contents(list);
        assertFalse(fresh.contains(D5009));
        // With one of the first 10 posts gone, the refreshed first page reaches D5012: 11 minus 1
        // leaves 10, so D5012 sits at index 9.
        assertEquals(D5012, fresh.get(9));
    }

    /** Two deletes sent before either is answered each remove their own post. */
    @Test
    public void twoQuickDeletesRemoveTheirOwnPosts() {
        login(WANGWU);
        RecyclerView list = feed("推荐");
        synchronized (AppDriver.running()) { // the server answers neither until both are sent
            for (String post : new String[]{D5008, D5009}) {
                card(list, post).findViewById(R.id.tvTitleRight).performClick();
                // Runs the main looper once so the confirm dialog is showing before its button is
                // looked for.
                frame();
                View ok = AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
                // find returns the view holding the text 删除; the walk climbs to the ancestor that
                // carries the click listener.
                while (!ok.hasOnClickListeners()) {
                    ok = (View) ok.getParent();
                }
                ok.performClick();
            }
        }
        // With the lock released, settle lets both answers arrive and be applied.
        app.settle();
        List<String> left = contents(list);
        assertFalse(left.toString(), left.contains(D5008) || left.contains(D5009));
        // A neighbour of the two posts stays, so neither answer removed a row other than its own.
        assertTrue(left.toString(), left.contains("周末手作课满员了。"));
    }

    /** 微信 gets the link with the first picture (else the author's picture), 朋友圈 the link alone, 复制链接 the clipboard. */
    @Test
    public void sharingSendsTheLinkToWeChatMomentsOrTheClipboard() {
        // Clears the recorded share so getLastShare only sees this test's shares.
        UMShareAPI.reset();
        main = app.launchMain();
        RecyclerView list = tab("推荐");
        share(card(list, D5001), "微信");
        ShareAction shared = UMShareAPI.getLastShare();
        assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
        assertEquals("http://www.app.sitehost.example/p/union/dynamicDetails/dynamicDetails?id=d5001", shared.getMedia().toUrl());
        assertEquals(D5001, shared.getMedia().getTitle());
        // D5001 has pictures, so its first picture is the thumbnail.
        assertEquals("http://img.app.sitehost.example/posts/d5001-1.png", shared.getMedia().getThumbImage().toUrl());
        share(card(list, D5002), "微信");
        // D5002 has no picture in this test, so the thumbnail falls back to the author's picture.
        assertEquals("http://img.app.sitehost.example/avatars/u1002.png", UMShareAPI.getLastShare().getMedia().getThumbImage().toUrl());
        share(card(list, D5002), "朋友圈");
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, UMShareAPI.getLastShare().getPlatform());
        // 朋友圈 sends the link without a thumbnail.
        assertNull(UMShareAPI.getLastShare().getMedia().getThumbImage());
        share(card(list, D5002), "复制链接");
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        assertEquals("http://www.app.sitehost.example/p/union/dynamicDetails/dynamicDetails?id=d5002", AppDriver.clipboard());
    }

    /** Each card action answered 1001 asks to log in and changes nothing; 登陆 opens the login page. */
    @Test
    public void withoutLoginCardActionsAskToLogIn() {
        main = app.launchMain();
        // Following a shop with no one logged in gets the 1001 answer and the login prompt.
        list().getChildAt(0).findViewById(R.id.tvTContent4).performClick();
        app.settle();
        dismissLoginPrompt("再看看");
        RecyclerView list = tab("推荐");
        card(list, D5002).findViewById(R.id.clickLike).performClick();
        app.settle();
        dismissLoginPrompt("再看看");
        // The declined like leaves the count at 0.
        assertEquals("0赞", text(card(list, D5002), R.id.praisenum));
        card(list, D5002).findViewById(R.id.clickComm).performClick();
        app.settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.input_content)).setText("好");
        app.tap(sheet, "发送");
        dismissLoginPrompt("再看看");
        sheet.dismiss();
        card(list, D5001).findViewById(R.id.tvTitleRight).performClick();
        app.settle();
        // Choosing 登陆 this time opens the login page instead of closing the prompt.
        dismissLoginPrompt("登陆");
        Activity login = app.current();
        assertTrue(String.valueOf(login), login instanceof WebViewPage);
        assertEquals("/pages/user/login/login", login.getIntent().getStringExtra("url"));
        // The login page is started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // ---- helpers ----

    private void login(String session) {
        // Launches first so main is set before the login helper reads it.
        main = app.launchMain();
        loginAgain(session);
    }

    /** The page's userLogin on the 市场 tab, then back to 首页. */
    private void loginAgain(String session) {
        app.login(main, session);
        app.tab(main, "首页");
    }

    /** Taps the feed's title in the strip; the list of the page then in front. */
    private RecyclerView tab(String title) {
        // The tab layout keeps its tab views in an inner container, its first child.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tl_2)).getChildAt(0);
        // Every matching title is clicked; when none matches nothing is clicked and list() returns
        // whatever page is already in front.
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (title.contentEquals(((TextView) strip.getChildAt(i)).getText())) {
                strip.getChildAt(i).performClick();
            }
        }
        // Lets the page switch and the feed's first load finish before the list is read.
        app.settle();
        return list();
    }

    /** A tab's list after a pull-to-refresh: the server's answer for the logged-in user. */
    private RecyclerView feed(String title) {
        // The pull reloads the feed for the logged-in session, since the pages were loaded before
        // the login.
        tab(title);
        pull();
        return list();
    }

    private RecyclerView list() {
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.viewpager);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // The page counts only if the pager marks it visible and its view hangs directly in
            // this activity's pager, which rules out pages of other tabs and of a replaced
            // activity.
            if (f instanceof HomeContentFragment && f.getUserVisibleHint() && f.getView() != null
                    && f.getView().getParent() == pager) {
                // Runs pending layout so the list's rows are bound when it is returned.
                frame();
                return f.getView().findViewById(R.id.rvBottom);
            }
        }
        // Reached when no feed page is in front, for example before the first launch has settled.
        throw new AssertionError("no feed in front");
    }

    private void pull() {
        ((SmartRefreshLayout) main.findViewById(R.id.smart)).autoRefresh();
        frames();
    }

    private void loadMore(RecyclerView list) {
        ((SmartRefreshLayout) list.getParent()).autoLoadMore();
        frames();
    }

    /** Runs the refresh's animations and the load they start, then lets the layout come back to rest. */
    private void frames() {
        // The looper clock moves 1 s so the refresh animation reaches the point where the load
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.settle();
        // Another 2 s lets the finish animation end and the layout return to None, the state the
        // failure test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void frame() {
        // Runs only tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The post texts of a feed, top to bottom. */
    private static List<String> contents(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Goes through every adapter position, not only the attached children, so rows off screen
        // are counted too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(text(holder(list, i), R.id.tvTContent));
        }
        return out;
    }

    private static View card(RecyclerView list, String content) {
        // Returns the first card with that text; the error lists the feed to show what was there
        // instead.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View card = holder(list, i);
            if (content.equals(text(card, R.id.tvTContent))) {
                return card;
            }
        }
        throw new AssertionError("no card " + content + " in " + contents(list));
    }

    private static View holder(RecyclerView list, int position) {
        // Scrolling and one frame make the row laid out; findViewHolderForAdapterPosition returns
        // null for a row that is not.
        list.scrollToPosition(position);
        frame();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private void share(View card, String target) {
        card.findViewById(R.id.share).performClick();
        // Taps the chosen target in the share dialog the share button opened.
        app.tap(ShadowDialog.getLatestDialog(), target);
    }

    private void dismissLoginPrompt(String button) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The latest dialog must both be showing and hold the login message, so a stale prompt
        // fails here.
        assertTrue(AppDriver.texts(prompt).toString(), prompt.isShowing() && AppDriver.texts(prompt).contains(LOGIN_PROMPT));
        app.tap(prompt, button);
        // Either button must close the prompt.
        assertFalse(prompt.isShowing());
    }

    /** The WebViewPage address the last tap started. */
    private static String opened() {
        // getNextStartedActivity removes the intent it returns, so each call takes one start, and
        // an unchecked earlier start would be returned here instead.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        // Only WebViewPage carries the url extra; any other activity fails here.
        assertEquals(WebViewPage.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    private static List<String> texts(View root, int id) {
        // Texts of one child view found by id, in order.
        return AppDriver.texts(root.findViewById(id));
    }
}
