/*
 * Builds a static table that tells greenrobot EventBus, for each listed subscriber class, which
 * handler methods to call, which single event type each method takes and on which thread it runs,
 * so finding handlers does not need a reflective scan of those classes. The static initializer
 * fills the map once through putIndex, and getSubscriberInfo only reads it afterwards, so the map
 * is the only shared state and class initialization is its only writer. EventBus resolves each
 * entry by method name plus parameter type, and that method must be declared on the listed class
 * itself. Renaming a handler or changing its parameter without editing its entry makes registering
 * that class fail. A class with no entry gets null and is left to EventBus's own reflective
 * lookup.
 */
package com.bravano.vvportal;

import com.bravano.vvportal.activity.BaseShelfActivity;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.LogFragment;
import com.bravano.vvportal.baby.BabyGRAddFragment;
import com.bravano.vvportal.baby.BabyGrowthRecordFragment;
import com.bravano.vvportal.baby.BabyInfoChangeFragment;
import com.bravano.vvportal.baby.BabyInitFragment;
import com.bravano.vvportal.baby.event.BabyAbilityShowEvent;
import com.bravano.vvportal.baby.event.BabyErrClosedEvent;
import com.bravano.vvportal.baby.event.BabyGrowthRecordShowEvent;
import com.bravano.vvportal.baby.event.BabyInfoChangeEvent;
import com.bravano.vvportal.baby.event.BabyInfoEvent;
import com.bravano.vvportal.baby.event.BabyInitEvent;
import com.bravano.vvportal.baby.event.BabyLocalDataEvent;
import com.bravano.vvportal.baby.event.DatePickerOpenEvent;
import com.bravano.vvportal.baby.event.KeyboardDismissEvent;
import com.bravano.vvportal.baby.event.PageReturnEvent;
import com.bravano.vvportal.baby.event.RecordsSavedEvent;
import com.bravano.vvportal.bookopen.MessageEvent;
import com.bravano.vvportal.bookopen.event.RemoteBookInfoEvent;
import com.bravano.vvportal.bookopen.ServiceDataEvent;
import com.bravano.vvportal.browser.BrowserActivity;
import com.bravano.vvportal.course.ui.CourseCardActivity;
import com.bravano.vvportal.course.ui.CourseCardFinishFragment;
import com.bravano.vvportal.course.ui.CourseCardFragment;
import com.bravano.vvportal.coursedata.event.PageLoadedEvent;
import com.bravano.vvportal.course.ui.CourseClassroomRegFragment;
import com.bravano.vvportal.course.ui.CourseContentFragment;
import com.bravano.vvportal.course.ui.CourseDetailFragment;
import com.bravano.vvportal.course.ui.CourseDetailIntroFragment;
import com.bravano.vvportal.course.ui.CourseDetailMenuFragment;
import com.bravano.vvportal.course.ui.CourseSelectFragment;
import com.bravano.vvportal.course.ui.CourseSelectPageFragment;
import com.bravano.vvportal.dict.DictActivity;
import com.bravano.vvportal.dict.event.DictResultHolder;
import com.bravano.vvportal.dict.event.SearchEvent;
import com.bravano.vvportal.dict.event.TitleClickEvent;
import com.bravano.vvportal.dict.event.ToggleFlag;
import com.bravano.vvportal.dict.search.DictSearchFragment;
import com.bravano.vvportal.download.event.BookDownloadEvent;
import com.bravano.vvportal.download.event.BookZipErrorEvent;
import com.bravano.vvportal.download.event.DownloadErrorEvent;
import com.bravano.vvportal.download.event.LessonDownloadEvent;
import com.bravano.vvportal.epub.event.ActionNoteEvent;
import com.bravano.vvportal.epub.event.ActivityEvent;
import com.bravano.vvportal.epub.event.BitmapEvent;
import com.bravano.vvportal.epub.event.CancelEditNoteEvent;
import com.bravano.vvportal.epub.event.ChapterChangedEvent;
import com.bravano.vvportal.epub.event.ChapterTurnEvent;
import com.bravano.vvportal.epub.event.ComputeEvent;
import com.bravano.vvportal.epub.event.DeleteNoteEvent;
import com.bravano.vvportal.epub.event.DownloadRequestEvent;
import com.bravano.vvportal.epub.event.DownloadUpdateEvent;
import com.bravano.vvportal.epub.event.FinishNoteEvent;
import com.bravano.vvportal.epub.event.FontDownloadProgressEvent;
import com.bravano.vvportal.epub.event.FontSwitchEvent;
import com.bravano.vvportal.epub.event.HideActionModeEvent;
import com.bravano.vvportal.epub.event.ImageAltEvent;
import com.bravano.vvportal.epub.event.ImageOpenEvent;
import com.bravano.vvportal.epub.event.JumpNoteEvent;
import com.bravano.vvportal.epub.event.LinkOpenEvent;
import com.bravano.vvportal.epub.event.MenuStatusEvent;
import com.bravano.vvportal.epub.event.NoteAddEvent;
import com.bravano.vvportal.epub.event.NoteEvent;
import com.bravano.vvportal.epub.event.NoteMenuClickedEvent;
import com.bravano.vvportal.epub.event.NoteSaveEvent;
import com.bravano.vvportal.epub.event.PageProgressEvent;
import com.bravano.vvportal.epub.event.SearchCompleteEvent;
import com.bravano.vvportal.epub.event.SearchHitClickEvent;
import com.bravano.vvportal.epub.event.SearchResetEvent;
import com.bravano.vvportal.epub.event.ShareCancelEvent;
import com.bravano.vvportal.epub.event.ShareFriendEvent;
import com.bravano.vvportal.epub.event.ShareLifeEvent;
import com.bravano.vvportal.epub.event.ShareLifeNoteEvent;
import com.bravano.vvportal.epub.event.ShowBookPageEvent;
import com.bravano.vvportal.epub.event.SwitchTurnPageKindEvent;
import com.bravano.vvportal.epub.event.SwitchWebviewAudioEvent;
import com.bravano.vvportal.epub.event.TextSelectEvent;
import com.bravano.vvportal.epub.event.TurnPageEvent;
import com.bravano.vvportal.epub.event.VolumeTurnPageEvent;
import com.bravano.vvportal.epubreader.menu.NoteListFragment;
import com.bravano.vvportal.epubx.activity.EPubXActivity;
import com.bravano.vvportal.epubx.activity.fragment.EPubXPageFragment;
import com.bravano.vvportal.epubx.search.EPubXSearchFragment;
import com.bravano.vvportal.epubx.toolbar.EpubToolbarFragment;
import com.bravano.vvportal.epubx.toolbar.FontPageFragment;
import com.bravano.vvportal.fragment.AgreementFragment;
import com.bravano.vvportal.fragment.BaseDetailFragment;
import com.bravano.vvportal.fragment.BookShelfFragment;
import com.bravano.vvportal.fragment.ClassroomFragment;
import com.bravano.vvportal.fragment.EditInfoFragment;
import com.bravano.vvportal.fragment.MessageFragment;
import com.bravano.vvportal.fragment.ModifyPasswordFragment;
import com.bravano.vvportal.fragment.NickNameModEvent;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.fragment.PurchaseFragment;
import com.bravano.vvportal.fragment.RecommendFragment;
import com.bravano.vvportal.fragment.ServiceFragment;
import com.bravano.vvportal.fragment.SpecialDetailFragment;
import com.bravano.vvportal.fragment.WebUrlFragment;
import com.bravano.vvportal.fragment.dialog.BloodTypeEvent;
import com.bravano.vvportal.fragment.dialog.DatePickedEvent;
import com.bravano.vvportal.fragment.dialog.IntPair;
import com.bravano.vvportal.fragment.dialog.ProvincePickEvent;
import com.bravano.vvportal.fragment.dialog.QRActivateFragment;
import com.bravano.vvportal.fragment.dialog.SeriesDialog;
import com.bravano.vvportal.fragment.dialog.ShareDialogFragment;
import com.bravano.vvportal.fragment.shelf.ShelfPageFragment;
import com.bravano.vvportal.holder.APCloseEvent;
import com.bravano.vvportal.holder.ChildReturnClickEvent;
import com.bravano.vvportal.holder.CourseExamContentEvent;
import com.bravano.vvportal.holder.DataWrapper;
import com.bravano.vvportal.holder.EnabledHolder;
import com.bravano.vvportal.holder.FlagFileHolder;
import com.bravano.vvportal.holder.FlagHolder;
import com.bravano.vvportal.holder.FlagWrapper;
import com.bravano.vvportal.holder.GroupEntryHolder;
import com.bravano.vvportal.holder.IndexedItemHolder;
import com.bravano.vvportal.holder.InfoHolder;
import com.bravano.vvportal.holder.InfoWrapper;
import com.bravano.vvportal.holder.ItemListHolder;
import com.bravano.vvportal.holder.ItemsHolder;
import com.bravano.vvportal.holder.JoinSuccessEvent;
import com.bravano.vvportal.holder.LessonPlayHolder;
import com.bravano.vvportal.holder.LessonSelectionHolder;
import com.bravano.vvportal.holder.LessonStatusHolder;
import com.bravano.vvportal.holder.MailAndTelEvent;
import com.bravano.vvportal.holder.NewsPraiseEvent;
import com.bravano.vvportal.holder.PayInfoFileHolder;
import com.bravano.vvportal.holder.PayInfoHolder;
import com.bravano.vvportal.holder.PersonalMenuClickEvent;
import com.bravano.vvportal.holder.PreMaterialRefreshEvent;
import com.bravano.vvportal.holder.PromoDataEvent;
import com.bravano.vvportal.holder.RangeHolder;
import com.bravano.vvportal.holder.RecordPairHolder;
import com.bravano.vvportal.holder.RecordPostEvent;
import com.bravano.vvportal.holder.SingleItemHolder;
import com.bravano.vvportal.holder.StateInfoHolder;
import com.bravano.vvportal.holder.StateInfoPairHolder;
import com.bravano.vvportal.holder.StateWrapper;
import com.bravano.vvportal.holder.TitleMessageHolder;
import com.bravano.vvportal.holder.ToggleHolder;
import com.bravano.vvportal.holder.ViewerLoginEvent;
import com.bravano.vvportal.holder.batch.BatchHolder;
import com.bravano.vvportal.holder.batch.StateBatchHolder;
import com.bravano.vvportal.lesson.event.ContentReadyEvent;
import com.bravano.vvportal.holder.CountHolder;
import com.bravano.vvportal.download.task.DownloadCallback;
import com.bravano.vvportal.download.task.DownloadHelper;
import com.bravano.vvportal.download.task.DownloadInfo;
import com.bravano.vvportal.download.task.DownloadQueue;
import com.bravano.vvportal.download.task.DownloadRequest;
import com.bravano.vvportal.download.task.DownloadResult;
import com.bravano.vvportal.download.task.DownloadTask;
import com.bravano.vvportal.download.task.EnabledFlag;
import com.bravano.vvportal.download.task.EntityHolder;
import com.bravano.vvportal.download.task.ItemList;
import com.bravano.vvportal.download.task.PositionHolder;
import com.bravano.vvportal.download.task.RangeTask;
import com.bravano.vvportal.download.task.ResourceItem;
import com.bravano.vvportal.download.task.SourceHolder;
import com.bravano.vvportal.download.task.SourceRef;
import com.bravano.vvportal.download.task.TaskCode;
import com.bravano.vvportal.download.task.TaskIdHolder;
import com.bravano.vvportal.download.task.TaskParams;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.loading.state.BookClosedEvent;
import com.bravano.vvportal.loading.state.DownloadProgressEvent;
import com.bravano.vvportal.loading.state.LoadState;
import com.bravano.vvportal.login.LoginFragment;
import com.bravano.vvportal.login.RegisterOneFragment;
import com.bravano.vvportal.login.RegisterTwoFragment;
import com.bravano.vvportal.login.event.BackToLoginEvent;
import com.bravano.vvportal.login.event.CancelRegisterEvent;
import com.bravano.vvportal.login.event.ChangePwdSuccessEvent;
import com.bravano.vvportal.login.event.CloseRegisterResultEvent;
import com.bravano.vvportal.login.event.CloseRegisterTwoEvent;
import com.bravano.vvportal.login.event.CodeRequest;
import com.bravano.vvportal.login.event.ConfigHolder;
import com.bravano.vvportal.login.event.ConfigRequest;
import com.bravano.vvportal.login.event.DismissRegisterEvent;
import com.bravano.vvportal.login.event.FlaggedRequest;
import com.bravano.vvportal.login.event.ForceLoginEvent;
import com.bravano.vvportal.login.event.LoginCancelEvent;
import com.bravano.vvportal.login.event.LoginRequest;
import com.bravano.vvportal.login.event.PasswordRequest;
import com.bravano.vvportal.login.event.QQLoginCancelEvent;
import com.bravano.vvportal.login.event.QQLoginCompleteEvent;
import com.bravano.vvportal.login.event.QQLoginErrorEvent;
import com.bravano.vvportal.login.event.RegisterOneSuccessEvent;
import com.bravano.vvportal.login.event.RegisterRequest;
import com.bravano.vvportal.login.event.ResetRequest;
import com.bravano.vvportal.login.event.ThirdLoginFailEvent;
import com.bravano.vvportal.login.event.ThirdLoginSetBtnEvent;
import com.bravano.vvportal.login.event.ThirdLoginSuccessEvent;
import com.bravano.vvportal.microlib.CateSelection;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.cate.CateItemWrapper;
import com.bravano.vvportal.microlib.cate.MicroLibCateFragment;
import com.bravano.vvportal.microlib.cate.MicroLibCateItemFragment;
import com.bravano.vvportal.microlib.cate.event.TopLevelSelectEvent;
import com.bravano.vvportal.microlib.detail.MicroLibGroupDetailFragment;
import com.bravano.vvportal.microlib.detail.MicroLibItemDetailFragment;
import com.bravano.vvportal.microlib.event.CateClickEvent;
import com.bravano.vvportal.microlib.event.CateDataEvent;
import com.bravano.vvportal.microlib.event.CateItemDataEvent;
import com.bravano.vvportal.microlib.event.GroupDetailDataEvent;
import com.bravano.vvportal.microlib.event.GroupDetailEvent;
import com.bravano.vvportal.microlib.event.HistoryRefreshEvent;
import com.bravano.vvportal.microlib.event.HotWordEvent;
import com.bravano.vvportal.microlib.event.ItemDetailEvent;
import com.bravano.vvportal.microlib.event.KeywordReadyEvent;
import com.bravano.vvportal.microlib.event.MicroLibDetailEvent;
import com.bravano.vvportal.microlib.event.MicroLibFavEvent;
import com.bravano.vvportal.microlib.event.PageDataEvent;
import com.bravano.vvportal.microlib.event.PageInfoEvent;
import com.bravano.vvportal.microlib.event.ResultReadyEvent;
import com.bravano.vvportal.microlib.event.SearchClickEvent;
import com.bravano.vvportal.microlib.event.SearchFilterEvent;
import com.bravano.vvportal.microlib.event.SearchImgViewHolderBindEvent;
import com.bravano.vvportal.microlib.event.SearchTextEvent;
import com.bravano.vvportal.microlib.favorite.FavoriteFragment;
import com.bravano.vvportal.microlib.page.MicroLibPageFragment;
import com.bravano.vvportal.microlib.search.MicroLibAdvResultFragment;
import com.bravano.vvportal.microlib.search.MicroLibSearchFragment;
import com.bravano.vvportal.microlib.search.SearchEmptyState;
import com.bravano.vvportal.microlib.search.SearchHint;
import com.bravano.vvportal.microlib.search.SearchRequest;
import com.bravano.vvportal.microlib.search.SearchRequestEvent;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.event.BookChangeEvent;
import com.bravano.vvportal.multimedia.event.BuyNotifyEvent;
import com.bravano.vvportal.multimedia.event.CreateMediaCtlEvent;
import com.bravano.vvportal.multimedia.event.DestroyMediaCtlEvent;
import com.bravano.vvportal.multimedia.event.LoginNotifyEvent;
import com.bravano.vvportal.multimedia.event.LogoutNotifyEvent;
import com.bravano.vvportal.multimedia.event.MediaPlaybackEvent;
import com.bravano.vvportal.multimedia.event.PlaybackEvent;
import com.bravano.vvportal.multimedia.event.RefreshViewEvent;
import com.bravano.vvportal.multimedia.event.RemoveAllCtlEvent;
import com.bravano.vvportal.multimedia.event.ServiceConnectedEvent;
import com.bravano.vvportal.multimedia.event.ServiceDisconnectedEvent;
import com.bravano.vvportal.multimedia.list.LessonListFragment;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.playback.TypedMediaItem;
import com.bravano.vvportal.multimedia.video.MultimediaCtlFragment;
import com.bravano.vvportal.pay.OrderInfoEvent;
import com.bravano.vvportal.pay.PayEvent;
import com.bravano.vvportal.pay.PayFailEvent;
import com.bravano.vvportal.pay.PaySuccessEvent;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.pdf.PDFVideoActivity;
import com.bravano.vvportal.personal.SwitchMainPageEvent;
import com.bravano.vvportal.personal.WebPageLoginEvent;
import com.bravano.vvportal.point.PointAmount;
import com.bravano.vvportal.point.PointRefreshEvent;
import com.bravano.vvportal.promo.CanvasserFragment;
import com.bravano.vvportal.promo.PromoFragment;
import com.bravano.vvportal.promo.event.CanvasserEvent;
import com.bravano.vvportal.reader.pdf.event.PageScrollEvent;
import com.bravano.vvportal.reader.pdf.event.QuestionCheckClickEvent;
import com.bravano.vvportal.reader.pdf.event.QuestionCheckEvent;
import com.bravano.vvportal.reader.pdf.event.RefreshPageEvent;
import com.bravano.vvportal.reader.pdf.event.ShowLinkEvent;
import com.bravano.vvportal.recharge.RechargeCoinInfo;
import com.bravano.vvportal.recharge.RechargeCoinSelection;
import com.bravano.vvportal.recharge.RechargeFragment;
import com.bravano.vvportal.recyclerview.viewholder.ItemDataHolder;
import com.bravano.vvportal.search.view.SearchItemHolder;
import com.bravano.vvportal.search.view.SearchKeyword;
import com.bravano.vvportal.search.view.ViewerSearchFragment;
import com.bravano.vvportal.share.ShareErrorEvent;
import com.bravano.vvportal.share.ShareFailEvent;
import com.bravano.vvportal.share.ShareSuccessEvent;
import com.bravano.vvportal.share.ShareUrlEvent;
import com.bravano.vvportal.splash.WelcomeActivity;
import com.bravano.vvportal.viewer.pdf.toolbar.BookToolBarFragment;
import com.bravano.vvportal.viewer.pdf.turning.BookPageFragment;
import com.bravano.vvportal.viewer.pdf.turning.PageViewHolder;
import com.bravano.vvportal.viewer.pdf.turning.ViewerPlaceholder;
import com.bravano.vvportal.viewer.questionbank.QuestionPaperFragment;
import com.bravano.vvportal.viewer.questionbank.event.CloseQuestionEvent;
import com.bravano.vvportal.viewer.questionbank.event.ItemClickEvent;
import com.bravano.vvportal.viewer.questionbank.event.QuestionClickEvent;
import com.bravano.vvportal.viewer.questionbank.event.QuestionPaperEvent;
import com.bravano.vvportal.viewer.questionbank.event.QuestionStateEvent;
import com.bravano.vvportal.vip.AgreePrivacyFragment;
import com.bravano.vvportal.vip.CloseRecordEvent;
import com.bravano.vvportal.vip.VIPFragment;
import com.bravano.vvportal.vip.VIPGoodsFragment;
import com.bravano.vvportal.vip.VIPUnusedEvent;
import com.bravano.vvportal.vip.event.CloseGoodsEvent;
import com.bravano.vvportal.vip.event.OpenVipCenterEvent;
import com.bravano.vvportal.vip.event.VipPaySuccessEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Maps each subscriber class to the event handler methods it declares.
 */
public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact Class object, so a lookup matches only the class named in an entry.
     * Written only from the static initializer through putIndex and only read afterwards. A plain
     * HashMap is enough because JVM class initialization finishes and publishes the filled map
     * before any thread can call getSubscriberInfo.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Must run before the first putIndex call. The static block executes top to bottom, so
        // moving this assignment below any putIndex would throw a NullPointerException during
        // class initialization and make the class unusable.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The second constructor argument, true, is passed for every subscriber in this table and
        // lets EventBus keep checking superclasses for handlers. StateBatchHolder posts reach
        // onDataEvent with ThreadMode.MAIN. MAIN calls the handler at once when the post happens
        // on the Android main thread, and otherwise queues it onto the main looper.
        putIndex(new SimpleSubscriberInfo(SeriesDialog.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDataEvent", StateBatchHolder.class, ThreadMode.MAIN),
        }));

        // Four handlers, one per event type. Each entry is its own subscription, so a registered
        // MicroLibPageFragment receives all four kinds of event, each on the main thread. Removing
        // an entry silently stops that delivery while keeping the method in place.
        putIndex(new SimpleSubscriberInfo(MicroLibPageFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onKeywordReady", KeywordReadyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSearchImgViewHolderBind", SearchImgViewHolderBindEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPageDataEvent", PageDataEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPageInfoEvent", PageInfoEvent.class, ThreadMode.MAIN),
        }));

        // openVipCenterEvent is listed twice with different parameter types, OpenVipCenterEvent
        // and VIPUnusedEvent. Each entry is resolved separately by name plus type, so both
        // overloads must exist. PaySuccessEvent and RechargeCoinInfo are also subscribed by
        // RechargeFragment, MessageEvent by MessageFragment, and the two baby info events by
        // RecommendFragment. One post therefore reaches every registered instance of these
        // classes.
        putIndex(new SimpleSubscriberInfo(PersonalFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onChildReturnClick", ChildReturnClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCloseAgreement", AgreementFragment.ReturnEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetBabyInfo", BabyInfoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBabyInfoChangeEvent", BabyInfoChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("openVipCenterEvent", OpenVipCenterEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("openVipCenterEvent", VIPUnusedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPaySuccess", PaySuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetMessage", MessageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetRechargeCoin", RechargeCoinInfo.class, ThreadMode.MAIN),
        }));

        // AgreementFragment.ReturnEvent is a nested type, matched as that exact nested class. The
        // same event also goes to PersonalFragment, LoginFragment and AgreePrivacyFragment, and
        // all four handlers share the name onCloseAgreement. Closing the agreement notifies every
        // one of them that is registered at that moment.
        putIndex(new SimpleSubscriberInfo(VIPGoodsFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onCloseAgreement", AgreementFragment.ReturnEvent.class, ThreadMode.MAIN),
        }));

        // Category data and top-level selection both arrive on the main thread.
        // TopLevelSelectEvent is subscribed only here, so without this entry posts of it reach no
        // subscriber while the fragment is registered.
        putIndex(new SimpleSubscriberInfo(MicroLibCateFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMicroLibCateDataEvent", CateDataEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onTopLevelSelect", TopLevelSelectEvent.class, ThreadMode.MAIN),
        }));

        // Handler names and event types pair up exactly as written here: onLoginResponse takes
        // PasswordRequest and onChangePWDResponse takes LoginRequest. Because EventBus looks up
        // the method by both name and parameter type, changing a parameter without editing its
        // entry breaks registration. LoginFragment also handles PasswordRequest, and
        // ModifyPasswordFragment also handles LoginRequest.
        putIndex(new SimpleSubscriberInfo(RegisterTwoFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onLoginResponse", PasswordRequest.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onChangePWDResponse", LoginRequest.class, ThreadMode.MAIN),
        }));

        // FontSwitchEvent is shared with FontPageFragment and EPubXActivity under the same handler
        // name. Each registered instance gets its own call, so one font switch post fans out to
        // all three when they are registered together.
        putIndex(new SimpleSubscriberInfo(EpubToolbarFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onSwitchMenuStatusEvent", MenuStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSwitchFontEvent", FontSwitchEvent.class, ThreadMode.MAIN),
        }));

        // Thirteen handlers, all on the main thread. DeleteNoteEvent is shared with
        // NoteListFragment, and CancelEditNoteEvent and FinishNoteEvent are shared with
        // EPubXActivity, so one note action updates both the page and the activity.
        // clearSearchHighLight handles SearchResetEvent, and EventBus only uses the name written
        // here, not any naming pattern.
        putIndex(new SimpleSubscriberInfo(EPubXPageFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onActivityEvent", ActivityEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onTurnPageEvent", TurnPageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onVolumeTurnPageEvent", VolumeTurnPageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShowBookPageEvent", ShowBookPageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("clearSearchHighLight", SearchResetEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSwitchTurnPageKind", SwitchTurnPageKindEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSwitchWebviewAudioEvent", SwitchWebviewAudioEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDeleteNoteEvent", DeleteNoteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCancelEditNoteEvent", CancelEditNoteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onFinishNoteEvent", FinishNoteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSyncBookNoteEvent", NoteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onHideActionModeEvent", HideActionModeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNoteMenuClickedEvent", NoteMenuClickedEvent.class, ThreadMode.MAIN),
        }));

        // Only the LoginRequest handler is listed. The same type and handler name also appear for
        // RegisterTwoFragment, so a single response post reaches both fragments if both are
        // registered.
        putIndex(new SimpleSubscriberInfo(ModifyPasswordFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onChangePWDResponse", LoginRequest.class, ThreadMode.MAIN),
        }));

        // onWXAuthEvent uses the two-argument constructor, so it gets EventBus's default
        // ThreadMode.POSTING. It runs synchronously on whatever thread posts TitleMessageHolder,
        // before post returns. Any view work inside it is only on the main thread when the poster
        // is. The other two handlers use MAIN.
        putIndex(new SimpleSubscriberInfo(PromoFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDataEvent", PromoDataEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onWXAuthEvent", TitleMessageHolder.class),
                new SubscriberMethodInfo("onCheckoutEvent", FlagHolder.class, ThreadMode.MAIN),
        }));

        // LessonDownloadEvent is also handled by MultimediaService, PDFVideoActivity and
        // SpecialDetailFragment, and BookDownloadEvent also by SpecialDetailFragment. A finished
        // download posted once therefore updates every one of them that is registered.
        putIndex(new SimpleSubscriberInfo(LessonListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onLessonDownloadOK", LessonDownloadEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBookDownloadEvent", BookDownloadEvent.class, ThreadMode.MAIN),
        }));

        // A service subscribes the same way as the UI classes. MAIN refers to the Android main
        // thread, so these handlers run there and not on a worker thread. LoginNotifyEvent is also
        // subscribed by RechargeFragment, CourseClassroomRegFragment, CourseSelectPageFragment and
        // CourseSelectFragment, and LoginCancelEvent also by CourseClassroomRegFragment.
        putIndex(new SimpleSubscriberInfo(MultimediaService.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onNotifyLogin", LoginNotifyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNotifyLogout", LogoutNotifyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNotifyBuy", BuyNotifyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("loginCancel", LoginCancelEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onLessonDownloadOK", LessonDownloadEvent.class, ThreadMode.MAIN),
        }));

        // Twenty handlers covering the agreement, login, QQ and other third-party login, and
        // registration steps. Pairs are kept as written: onLoginFail takes RegisterRequest,
        // onThirdLoginBindPN takes ConfigRequest, and onThirdLoginKickMember takes ConfigHolder.
        // All twenty methods must be declared on LoginFragment itself with exactly these parameter
        // types, or registering it fails.
        putIndex(new SimpleSubscriberInfo(LoginFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onHideInput", DismissRegisterEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShowAgreement", AgreementFragment.IntHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCloseAgreement", AgreementFragment.ReturnEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onLoginResponse", PasswordRequest.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBabyInit", BabyInitEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onLoginFail", RegisterRequest.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQQLoginComplete", QQLoginCompleteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQQLoginError", QQLoginErrorEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQQLoginCancel", QQLoginCancelEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onThirdLoginSuccess", ThirdLoginSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onThirdLoginFail", ThirdLoginFailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onThirdLoginBindPN", ConfigRequest.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onThirdLoginKickMember", ConfigHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onThirdLoginSetBtn", ThirdLoginSetBtnEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRegisterOneSuccess", RegisterOneSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRegisterTwoSuccess", ChangePwdSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCloseLogin", BackToLoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCloseRegisterOne", CancelRegisterEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCloseRegisterTwo", CloseRegisterTwoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCloseRegisterResult", CloseRegisterResultEvent.class, ThreadMode.MAIN),
        }));

        // SearchKeyword goes to onSearchMoreClick here, and also to ViewerSearchFragment and
        // MicroLibSearchFragment under the same name. A "more" click posted once is therefore seen
        // by whichever of the three are registered.
        putIndex(new SimpleSubscriberInfo(MicroLibGroupDetailFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onGroupDetailData", GroupDetailDataEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSearchMoreClick", SearchKeyword.class, ThreadMode.MAIN),
        }));

        // This class needs only the agreement return event, so a registered instance reacts to
        // nothing else posted on the bus.
        putIndex(new SimpleSubscriberInfo(AgreePrivacyFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onCloseAgreement", AgreementFragment.ReturnEvent.class, ThreadMode.MAIN),
        }));

        // DatePickedEvent is also handled by BabyGRAddFragment, BabyInfoChangeFragment and
        // EditInfoFragment, so a single pick reaches every one of them that is registered at that
        // moment. BabyErrClosedEvent goes to closeErrAlert here and in BabyInfoChangeFragment.
        putIndex(new SimpleSubscriberInfo(BabyInitFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDatePicked", DatePickedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("closeErrAlert", BabyErrClosedEvent.class, ThreadMode.MAIN),
        }));

        // Three main-thread handlers. A SearchEvent leads to openSearchFragment, a
        // DictResultHolder to openInterpretFragment, and a TitleClickEvent to
        // onInterpretTitleClick. Each is keyed only by its event type, so a post of that type
        // reaches the handler whatever code posts it.
        putIndex(new SimpleSubscriberInfo(DictActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("openSearchFragment", SearchEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("openInterpretFragment", DictResultHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onInterpretTitleClick", TitleClickEvent.class, ThreadMode.MAIN),
        }));

        // The same three share events are handled by ShareDialogFragment under the same names.
        // That fragment also handles ShareErrorEvent, which is not subscribed here, so that error
        // reaches only the dialog.
        putIndex(new SimpleSubscriberInfo(CourseCardFinishFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onShareUrlSuccess", ShareUrlEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShareUrlFail", ShareFailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShareSuccess", ShareSuccessEvent.class, ThreadMode.MAIN),
        }));

        // ItemClickEvent has this one subscriber in the table. The click reaches
        // onClickQuestionItem on the main thread only while the fragment is registered.
        putIndex(new SimpleSubscriberInfo(QuestionPaperFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onClickQuestionItem", ItemClickEvent.class, ThreadMode.MAIN),
        }));

        // MailAndTelEvent is handled by setMailAndTel, whose name does not start with on. EventBus
        // matches only the name written here. StateInfoHolder posts go to onActivateEvent.
        putIndex(new SimpleSubscriberInfo(QRActivateFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("setMailAndTel", MailAndTelEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onActivateEvent", StateInfoHolder.class, ThreadMode.MAIN),
        }));

        // Twenty-six handlers. showPoint is overloaded for PointAmount and PointRefreshEvent.
        // onCreateMultiMediaSession uses the default POSTING mode, so it runs on the posting
        // thread. LoadState and BookClosedEvent are also handled by ViewerLoadingActivity, and
        // RemoveAllCtlEvent by BrowserActivity, so one post reaches every such registered
        // activity.
        putIndex(new SimpleSubscriberInfo(BookStoreActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onSpecialColumnClick", LessonSelectionHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetWebUrlEntityResponse", SingleItemHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("finishViewOpenBook", LoadState.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("finishViewNotOpenBook", BookClosedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onChannelSeriesMoreClick", LessonStatusHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSpecialColumnDetailClick", InfoWrapper.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCourseItemClick", InfoHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAddBookDetail", PayInfoHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onOpenClassroomBook", GroupEntryHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("addCourseContentFragment", TaskParams.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onClassroomChoosed", DataWrapper.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetRemoteBookInfo", RemoteBookInfoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("showPoint", PointAmount.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("showPoint", PointRefreshEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("removeAllCtl", RemoveAllCtlEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCreateMediaCtl", CreateMediaCtlEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDestroyMediaCtl", DestroyMediaCtlEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCreateMultiMediaSession", MediaPlaybackEvent.class),
                new SubscriberMethodInfo("onDestroyMediaSessionAndCTLEvent", PlaybackEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownloadErr", DownloadErrorEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("webSwitchMain", SwitchMainPageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("webLogin", WebPageLoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBabyGRShow", BabyGrowthRecordShowEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBabyAbilityShow", BabyAbilityShowEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onFavCardActivity", PayInfoFileHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onFavSelectAction", IndexedItemHolder.class, ThreadMode.MAIN),
        }));

        // MessageEvent is also subscribed by PersonalFragment under the same handler name. Both
        // fragments get the same message object when both are registered.
        putIndex(new SimpleSubscriberInfo(MessageFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onGetMessage", MessageEvent.class, ThreadMode.MAIN),
        }));

        // onDownloadStartClick and onDownloadStopClick both take DownloadRequestEvent, so every
        // such post calls both methods. The table itself does not send a start request to one and
        // a stop request to the other. FontSwitchEvent is shared with EpubToolbarFragment and
        // EPubXActivity.
        putIndex(new SimpleSubscriberInfo(FontPageFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onSwitchFontEvent", FontSwitchEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownloadUpdateEvent", DownloadUpdateEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownloadStartClick", DownloadRequestEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownloadStopClick", DownloadRequestEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onUpdateDownloadProgressEvent", FontDownloadProgressEvent.class, ThreadMode.MAIN),
        }));

        // SearchItemHolder is subscribed only here, while SearchKeyword is shared with the two
        // micro library fragments that also use onSearchMoreClick.
        putIndex(new SimpleSubscriberInfo(ViewerSearchFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onSearchResultClick", SearchItemHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSearchMoreClick", SearchKeyword.class, ThreadMode.MAIN),
        }));

        // A view holder registers like a fragment. It uses the same four event types and handler
        // names as BookPageFragment, so every registered holder and page fragment receives each
        // refresh, question check, answer commit and blank highlight post.
        putIndex(new SimpleSubscriberInfo(PageViewHolder.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("acceptRefreshPageEvent", RefreshPageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQuestionCheckClick", QuestionCheckClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCommitAnswer", QuestionPaperEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("highlightAnswerBlank", QuestionStateEvent.class, ThreadMode.MAIN),
        }));

        // CateItemDataEvent has this single subscriber, with its data delivered to onGetData on
        // the main thread.
        putIndex(new SimpleSubscriberInfo(MicroLibCateItemFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onGetData", CateItemDataEvent.class, ThreadMode.MAIN),
        }));

        // onRefreshPreMaterial and onRecordPullSuccess use POSTING and run on the posting thread.
        // RecordPairHolder is also handled by MultimediaActivity, CourseDetailFragment,
        // BookActivity, CourseSelectFragment and EPubXActivity, all with POSTING. DownloadRequest
        // reaches onHighlight here and in CourseDetailFragment and ClassroomFragment.
        putIndex(new SimpleSubscriberInfo(CourseDetailMenuFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onRefreshPreMaterial", PreMaterialRefreshEvent.class),
                new SubscriberMethodInfo("onRecordPullSuccess", RecordPairHolder.class),
                new SubscriberMethodInfo("onHighlight", DownloadRequest.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetBookInfo", FlagFileHolder.class, ThreadMode.MAIN),
        }));

        // onItemDetalData is matched by its spelling exactly as written, so the method must carry
        // the same spelling. MicroLibFavEvent is shared with FavoriteFragment, so a favourite
        // change updates both when both are registered.
        putIndex(new SimpleSubscriberInfo(MicroLibItemDetailFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onItemFavEvent", MicroLibFavEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onItemDetalData", MicroLibDetailEvent.class, ThreadMode.MAIN),
        }));

        // SourceRef goes to onDelCollectEvent and ItemList to onSaveCollectEvent. Neither type has
        // another subscriber in this table.
        putIndex(new SimpleSubscriberInfo(CourseCardActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDelCollectEvent", SourceRef.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSaveCollectEvent", ItemList.class, ThreadMode.MAIN),
        }));

        // The single handler uses POSTING, so onRecordPullSuccess runs on the thread that posts
        // RecordPairHolder, like the other RecordPairHolder subscribers.
        putIndex(new SimpleSubscriberInfo(MultimediaActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onRecordPullSuccess", RecordPairHolder.class),
        }));

        // VipPaySuccessEvent is also subscribed by BaseDetailFragment under the same handler name.
        // A VIP payment posted once reaches both classes when both are registered.
        putIndex(new SimpleSubscriberInfo(VIPFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("closeGoodsFragment", CloseGoodsEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("closeVIPRecord", CloseRecordEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPaySuccess", VipPaySuccessEvent.class, ThreadMode.MAIN),
        }));

        // The handler name ends in "Ok", while the other LessonDownloadEvent subscribers use
        // onLessonDownloadOK. Name lookup is case-sensitive, so this entry has to keep matching
        // this class's own method name.
        putIndex(new SimpleSubscriberInfo(PDFVideoActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onLessonDownloadOk", LessonDownloadEvent.class, ThreadMode.MAIN),
        }));

        // RemoveAllCtlEvent is also handled by BookStoreActivity under removeAllCtl. Each
        // registered activity gets its own call.
        putIndex(new SimpleSubscriberInfo(BrowserActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("removeAllCtl", RemoveAllCtlEvent.class, ThreadMode.MAIN),
        }));

        // onDetailZipDownload has no thread mode, so it defaults to POSTING and runs on the thread
        // that posts DownloadTask. The other five handlers are delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(CourseCardFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onContentReady", ContentReadyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDetailZipDownload", DownloadTask.class),
                new SubscriberMethodInfo("onPageSelect", TaskCode.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onWebPageStateChange", SourceHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onTurnClick", CountHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPageLoaded", PageLoadedEvent.class, ThreadMode.MAIN),
        }));

        // EventBus walks up from a registered subscriber's class, asking this index about each
        // superclass in turn. So this entry also supplies onPaySuccess to any registered subclass,
        // besides direct instances. VIPFragment also handles VipPaySuccessEvent.
        putIndex(new SimpleSubscriberInfo(BaseDetailFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onPaySuccess", VipPaySuccessEvent.class, ThreadMode.MAIN),
        }));

        // Media controller events for book change, service connect, service disconnect and view
        // refresh are all delivered here on the main thread. None of these four event types has
        // another subscriber in this table.
        putIndex(new SimpleSubscriberInfo(MultimediaCtlFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onBookChange", BookChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onServiceConnected", ServiceConnectedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onServiceDisconnected", ServiceDisconnectedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("refreshView", RefreshViewEvent.class, ThreadMode.MAIN),
        }));

        // NewsPraiseEvent has this single subscriber. The praise update runs on the main thread.
        putIndex(new SimpleSubscriberInfo(WebUrlFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onNewsPraise", NewsPraiseEvent.class, ThreadMode.MAIN),
        }));

        // Only the date pick is subscribed. Every other registered DatePickedEvent subscriber
        // receives the same event at the same time.
        putIndex(new SimpleSubscriberInfo(BabyGRAddFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDatePicked", DatePickedEvent.class, ThreadMode.MAIN),
        }));

        // Deleting a note reaches this list and EPubXPageFragment, both through onDeleteNoteEvent.
        putIndex(new SimpleSubscriberInfo(NoteListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDeleteNoteEvent", DeleteNoteEvent.class, ThreadMode.MAIN),
        }));

        // ToggleFlag is subscribed only by onSearchFinish here, on the main thread.
        putIndex(new SimpleSubscriberInfo(DictSearchFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onSearchFinish", ToggleFlag.class, ThreadMode.MAIN),
        }));

        // ItemDataHolder goes to onFilterItemClick and TypedMediaItem to onLessonPlayStart. The
        // two download events are shared with LessonListFragment, and LessonDownloadEvent also
        // with MultimediaService and PDFVideoActivity.
        putIndex(new SimpleSubscriberInfo(SpecialDetailFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onFilterItemClick", ItemDataHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onLessonDownloadOK", LessonDownloadEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBookDownloadEvent", BookDownloadEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onLessonPlayStart", TypedMediaItem.class, ThreadMode.MAIN),
        }));

        // onCourseExamContent and onRecordPullSuccess use the default POSTING mode, so they run on
        // the posting thread. scrollHead and onHighlight use MAIN. DownloadRequest reaches
        // onHighlight here, in CourseDetailMenuFragment and in ClassroomFragment.
        putIndex(new SimpleSubscriberInfo(CourseDetailFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onCourseExamContent", CourseExamContentEvent.class),
                new SubscriberMethodInfo("onRecordPullSuccess", RecordPairHolder.class),
                new SubscriberMethodInfo("scrollHead", DownloadResult.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onHighlight", DownloadRequest.class, ThreadMode.MAIN),
        }));

        // QuestionCheckEvent drives setBtnQuestionCheckVisibility, and PageScrollEvent drives
        // onPDFPagerScrollStateChange. Both run on the main thread.
        putIndex(new SimpleSubscriberInfo(BookToolBarFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("setBtnQuestionCheckVisibility", QuestionCheckEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPDFPagerScrollStateChange", PageScrollEvent.class, ThreadMode.MAIN),
        }));

        // Six handlers. IntPair goes to onGenderPicked and BloodTypeEvent to onBloodPicked.
        // DatePickedEvent, NickNameModEvent and IntPair are also subscribed by EditInfoFragment,
        // so a pick made for one screen reaches both if both are registered. BabyInfoChangeEvent
        // here goes to onChangeEvent.
        putIndex(new SimpleSubscriberInfo(BabyInfoChangeFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("closeErrAlert", BabyErrClosedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNickNameMod", NickNameModEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGenderPicked", IntPair.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDatePicked", DatePickedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBloodPicked", BloodTypeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onChangeEvent", BabyInfoChangeEvent.class, ThreadMode.MAIN),
        }));

        // Five handlers covering local data, keyboard dismissal, page return, saved records and
        // opening the date picker, all on the main thread. None of these event types has another
        // subscriber in this table.
        putIndex(new SimpleSubscriberInfo(BabyGrowthRecordFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onGetLocalData", BabyLocalDataEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onChildHideInput", KeyboardDismissEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCloseChildFrag", PageReturnEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSaveGRSuccess", RecordsSavedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGRAddDateClick", DatePickerOpenEvent.class, ThreadMode.MAIN),
        }));

        // LoadState and BookClosedEvent go to the same handler names in BookStoreActivity.
        // DownloadProgressEvent reaches only updateProgress here.
        putIndex(new SimpleSubscriberInfo(ViewerLoadingActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("finishViewOpenBook", LoadState.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("finishViewNotOpenBook", BookClosedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("updateProgress", DownloadProgressEvent.class, ThreadMode.MAIN),
        }));

        // ServiceDataEvent has this single subscriber, onGetDataFromServer, on the main thread.
        putIndex(new SimpleSubscriberInfo(ServiceFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onGetDataFromServer", ServiceDataEvent.class, ThreadMode.MAIN),
        }));

        // LessonPlayHolder reaches onExamExit here and also in CourseSelectPageFragment and
        // CourseSelectFragment, so one exam exit post reaches all three.
        putIndex(new SimpleSubscriberInfo(CourseDetailIntroFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onExamExit", LessonPlayHolder.class, ThreadMode.MAIN),
        }));

        // ViewerPlaceholder goes to clearVideoEvent. The other four handlers match
        // PageViewHolder's names and types exactly, so both kinds of subscriber react to the same
        // page posts.
        putIndex(new SimpleSubscriberInfo(BookPageFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("clearVideoEvent", ViewerPlaceholder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("acceptRefreshPageEvent", RefreshPageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQuestionCheckClick", QuestionCheckClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCommitAnswer", QuestionPaperEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("highlightAnswerBlank", QuestionStateEvent.class, ThreadMode.MAIN),
        }));

        // Six main-thread handlers. PaySuccessEvent and RechargeCoinInfo are shared with
        // PersonalFragment, and LoginNotifyEvent with the services and course fragments that
        // subscribe to it. RechargeCoinSelection reaches only onRechargeCoinClick.
        putIndex(new SimpleSubscriberInfo(RechargeFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onOrderInfoSuccess", OrderInfoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPaySuccess", PaySuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPayFail", PayFailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetRechargeCoin", RechargeCoinInfo.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRechargeCoinClick", RechargeCoinSelection.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNotifyLogin", LoginNotifyEvent.class, ThreadMode.MAIN),
        }));

        // CodeRequest goes to onGetCodeResponse, FlaggedRequest to onBindPNResponse, and
        // ResetRequest to onVerifyResponse. Each method is found by this exact name and parameter
        // type.
        putIndex(new SimpleSubscriberInfo(RegisterOneFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onGetCodeResponse", CodeRequest.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBindPNResponse", FlaggedRequest.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onVerifyResponse", ResetRequest.class, ThreadMode.MAIN),
        }));

        // onJoinSuccess here takes EnabledFlag, while BaseShelfActivity has an onJoinSuccess that
        // takes JoinSuccessEvent. Subscriptions are keyed by event type, so these are two separate
        // subscriptions and the shared name links nothing.
        putIndex(new SimpleSubscriberInfo(CourseClassroomRegFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onClassroomInfoGet", EntityHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNotifyLogin", LoginNotifyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("loginCancel", LoginCancelEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onJoinSuccess", EnabledFlag.class, ThreadMode.MAIN),
        }));

        // onViewerPay here takes PayEvent, while MicroLibActivity uses onViewerPay for RangeHolder
        // and onPaySuccess for PayEvent. Names are resolved per class, never shared between
        // entries. FlagWrapper reaches onGetBookInfo here and in CourseSelectFragment.
        putIndex(new SimpleSubscriberInfo(CourseContentFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onViewerPay", PayEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetBookInfo", FlagWrapper.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetExpandTemplate", ItemListHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRemoteDataFinish", DownloadQueue.class, ThreadMode.MAIN),
        }));

        // Sixteen handlers. onSearchClick is overloaded for SearchTextEvent and SearchFilterEvent,
        // and showPoint for PointAmount and PointRefreshEvent, so each overload is a separate
        // method. The web switch, web login and point events are also handled by BookStoreActivity
        // and BookSetActivity.
        putIndex(new SimpleSubscriberInfo(MicroLibActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("webSwitchMain", SwitchMainPageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("webLogin", WebPageLoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onHotWordEvent", HotWordEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCateItemClick", CateItemWrapper.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCateClick", CateClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCateLevelTopListEvent", CateSelection.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSearchClick", SearchTextEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSearchClick", SearchFilterEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("openItemDetail", ItemDetailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPaySuccess", PayEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onViewerPay", RangeHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onViewerLogin", ViewerLoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onClickDetailSearch", SearchClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("openGroupDetail", GroupDetailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("showPoint", PointAmount.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("showPoint", PointRefreshEvent.class, ThreadMode.MAIN),
        }));

        // The handler name onCavnasserRequest is matched exactly as spelled here, and renaming the
        // method requires editing this string too.
        putIndex(new SimpleSubscriberInfo(CanvasserFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onCavnasserRequest", CanvasserEvent.class, ThreadMode.MAIN),
        }));

        // ItemsHolder goes to onClassroomDataEvent. DownloadRequest reaches onHighlight here and
        // in the two course detail fragments.
        putIndex(new SimpleSubscriberInfo(ClassroomFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onClassroomDataEvent", ItemsHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onHighlight", DownloadRequest.class, ThreadMode.MAIN),
        }));

        // showLinkEvent and onRecordPullSuccess have no thread mode, so they run on whichever
        // thread posts ShowLinkEvent or RecordPairHolder. The two question events use MAIN.
        putIndex(new SimpleSubscriberInfo(BookActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("showLinkEvent", ShowLinkEvent.class),
                new SubscriberMethodInfo("onRecordPullSuccess", RecordPairHolder.class),
                new SubscriberMethodInfo("onQuestionClick", QuestionClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCloseQuestionPaper", CloseQuestionEvent.class, ThreadMode.MAIN),
        }));

        // PayEvent is also subscribed under onPaySuccess by MicroLibActivity,
        // CourseSelectPageFragment, CourseSelectFragment and PurchaseFragment, and under
        // onViewerPay by CourseContentFragment.
        putIndex(new SimpleSubscriberInfo(ShelfPageFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onPaySuccess", PayEvent.class, ThreadMode.MAIN),
        }));

        // Seven main-thread handlers. Like every entry, this one is also returned when EventBus
        // walks up from a registered subclass. BabyInitEvent is shared with LoginFragment under
        // onBabyInit. ToggleHolder, StateWrapper and StateInfoPairHolder go to the three QR
        // handlers.
        putIndex(new SimpleSubscriberInfo(BaseShelfActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onBabyInit", BabyInitEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onForceLoginEvent", ForceLoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQRERREvent", ToggleHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQRSpecEvent", StateWrapper.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRecordPostEvent", RecordPostEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQRStuffEvent", StateInfoPairHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onJoinSuccess", JoinSuccessEvent.class, ThreadMode.MAIN),
        }));

        // Handles the same share events as CourseCardFinishFragment, plus ShareErrorEvent through
        // onShareFail.
        putIndex(new SimpleSubscriberInfo(ShareDialogFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onShareUrlSuccess", ShareUrlEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShareUrlFail", ShareFailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShareSuccess", ShareSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShareFail", ShareErrorEvent.class, ThreadMode.MAIN),
        }));

        // MicroLibFavEvent is shared with MicroLibItemDetailFragment, so a favourite change
        // reaches both if both are registered.
        putIndex(new SimpleSubscriberInfo(FavoriteFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onItemFavEvent", MicroLibFavEvent.class, ThreadMode.MAIN),
        }));

        // SearchHint goes to onSwitchPageDoSearch and HistoryRefreshEvent to onRefreshItemHistory.
        // SearchKeyword is shared with the other onSearchMoreClick subscribers.
        putIndex(new SimpleSubscriberInfo(MicroLibSearchFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onSearchMoreClick", SearchKeyword.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSwitchPageDoSearch", SearchHint.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRefreshItemHistory", HistoryRefreshEvent.class, ThreadMode.MAIN),
        }));

        // SearchCompleteEvent has this single subscriber, on the main thread.
        putIndex(new SimpleSubscriberInfo(EPubXSearchFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onSearchComplete", SearchCompleteEvent.class, ThreadMode.MAIN),
        }));

        // Six main-thread handlers. DownloadHelper goes to onStarDataReady, DownloadInfo to
        // onCCAFinish, and TaskIdHolder to onFetchFirstViewPosition. Exam exit, pay and login
        // events are shared with CourseSelectFragment.
        putIndex(new SimpleSubscriberInfo(CourseSelectPageFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onStarDataReady", DownloadHelper.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onExamExit", LessonPlayHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCCAFinish", DownloadInfo.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPaySuccess", PayEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNotifyLogin", LoginNotifyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onFetchFirstViewPosition", TaskIdHolder.class, ThreadMode.MAIN),
        }));

        // LogFragment.LogEvent is a nested type of the same subscriber class. Log pushes are
        // delivered to onLogPush on the main thread.
        putIndex(new SimpleSubscriberInfo(LogFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onLogPush", LogFragment.LogEvent.class, ThreadMode.MAIN),
        }));

        // Ten handlers. onRecordPullSuccess uses the default POSTING mode, and the other nine use
        // MAIN. DownloadCallback, RangeTask, PositionHolder, ResourceItem and EnabledHolder each
        // reach a single handler here.
        putIndex(new SimpleSubscriberInfo(CourseSelectFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onRecordPullSuccess", RecordPairHolder.class),
                new SubscriberMethodInfo("onExamExit", LessonPlayHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPaySuccess", PayEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNotifyLogin", LoginNotifyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetBookInfo", FlagWrapper.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCourseMenuReturnClick", DownloadCallback.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSelectUnitClick", RangeTask.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onOpenNextLesson", PositionHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onOpenCardAct", ResourceItem.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onContinueClickEvent", EnabledHolder.class, ThreadMode.MAIN),
        }));

        // Twenty-two handlers. onRecordPullSuccess is the only one on POSTING.
        // onShareNoteInLifeEvent is overloaded for ShareLifeEvent and ShareLifeNoteEvent.
        // CancelEditNoteEvent and FinishNoteEvent are shared with EPubXPageFragment, and
        // FontSwitchEvent with the two toolbar fragments.
        putIndex(new SimpleSubscriberInfo(EPubXActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onRecordPullSuccess", RecordPairHolder.class),
                new SubscriberMethodInfo("onComputeEvent", ComputeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPageEvent", PageProgressEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onTurnSearchPage", SearchHitClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onTurnChapterEvent", ChapterTurnEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onHideToolBarEvent", BitmapEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSwitchFontEvent", FontSwitchEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShowAltDataEvent", ImageOpenEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShowEditNoteEvent", NoteAddEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onJumpNoteEvent", JumpNoteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCancelEditNoteEvent", CancelEditNoteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSaveNoteEvent", NoteSaveEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onFinishNoteEvent", FinishNoteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCopyNoteEvent", ActionNoteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShareNoteEvent", TextSelectEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCancelShareNoteEvent", ShareCancelEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShareNoteInFriendEvent", ShareFriendEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShareNoteInLifeEvent", ShareLifeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShareNoteInLifeEvent", ShareLifeNoteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSwitchMenuItemEvent", ImageAltEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShowWebPageEvent", LinkOpenEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSwitchProgressDialogEvent", ChapterChangedEvent.class, ThreadMode.MAIN),
        }));

        // PayEvent reaches onPaySuccess here and in the other PayEvent subscribers listed in this
        // table.
        putIndex(new SimpleSubscriberInfo(PurchaseFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onPaySuccess", PayEvent.class, ThreadMode.MAIN),
        }));

        // APCloseEvent has this single subscriber, onAPClose, on the main thread.
        putIndex(new SimpleSubscriberInfo(WelcomeActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onAPClose", APCloseEvent.class, ThreadMode.MAIN),
        }));

        // BabyInfoChangeEvent and BabyInfoEvent are also handled by PersonalFragment under the
        // same names. BabyInfoChangeFragment also subscribes to BabyInfoChangeEvent, under
        // onChangeEvent.
        putIndex(new SimpleSubscriberInfo(RecommendFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onBabyInfoChangeEvent", BabyInfoChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetBabyInfo", BabyInfoEvent.class, ThreadMode.MAIN),
        }));

        // BookZipErrorEvent goes to onBookZipError and BatchHolder to handleReturnData. Neither
        // type has another subscriber in this table.
        putIndex(new SimpleSubscriberInfo(BookShelfFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onBookZipError", BookZipErrorEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleReturnData", BatchHolder.class, ThreadMode.MAIN),
        }));

        // ProvincePickEvent is subscribed only here. The date, gender and nickname events are
        // shared with the baby info screens.
        putIndex(new SimpleSubscriberInfo(EditInfoFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDatePicked", DatePickedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onProvincePicked", ProvincePickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGenderPicked", IntPair.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNickNameMod", NickNameModEvent.class, ThreadMode.MAIN),
        }));

        // Four main-thread handlers for page selection, search requests, ready results and the
        // empty state. The method resetResultPageState takes SearchEmptyState.
        putIndex(new SimpleSubscriberInfo(MicroLibAdvResultFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onSearchPageSelected", SearchRequest.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDoReqEvent", SearchRequestEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onResultReady", ResultReadyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("resetResultPageState", SearchEmptyState.class, ThreadMode.MAIN),
        }));

        // PointRefreshEvent goes to closePoint here, while BookStoreActivity and MicroLibActivity
        // send it to showPoint. One refresh post therefore calls different methods in different
        // activities. onCreateMultiMediaSession uses POSTING, as in BookStoreActivity.
        putIndex(new SimpleSubscriberInfo(BookSetActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onPersonalMenuClick", PersonalMenuClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCreateMultiMediaSession", MediaPlaybackEvent.class),
                new SubscriberMethodInfo("onDownloadErr", DownloadErrorEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("showPoint", PointAmount.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("closePoint", PointRefreshEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("webSwitchMain", SwitchMainPageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("webLogin", WebPageLoginEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * The key comes from the info's own subscriber class, so an entry cannot be filed under a
     * different class. HashMap.put replaces any earlier value for the same key, so a class listed
     * in two entries keeps only the later one. Each subscriber's handlers must therefore go in a
     * single entry.
     */
    private static void putIndex(SubscriberInfo info) {
        // getSubscriberClass returns the class passed as the first SimpleSubscriberInfo
        // constructor argument.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus calls this once for each class it inspects while collecting handlers for a
     * registering subscriber. It starts at the subscriber's own class and moves to each superclass
     * in turn, which is how an entry also serves subclasses.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // The lookup is by exact class identity. Passing a subclass returns null even when its
        // superclass is listed, and the superclass is found only when EventBus asks about it
        // separately.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // A non-null result means the handlers come entirely from the entry's method list, with
        // nothing scanned on that class.
        if (info != null) {
            // EventBus turns each listed SubscriberMethodInfo into a method by name and parameter
            // type, and fails registration if one cannot be found on the class.
            return info;
        } else {
            // Null tells EventBus this index knows nothing about the class. EventBus then tries
            // any other registered index and otherwise finds that class's @Subscribe methods by
            // reflection.
            return null;
        }
    }
}
