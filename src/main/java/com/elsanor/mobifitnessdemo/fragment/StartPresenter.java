/*
 * Supplies StartFragment with its start buttons and its news. setButtonViews subscribes to
 * franchise settings from FranchiseSettingsService and, for each emitted settings object, reads
 * the locale button map. It picks the entries keyed button1, button2 and button3 in that order and
 * uses their authenticated or anonymous info depending on Prefs.isLoggedIn, then reveals the
 * container. loadData fetches news for the default club id stored in Prefs and hands it to the
 * view if one is attached.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.NewsService;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.settings.StartButtonsInfo;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.List;
import java.util.Map;

public class StartPresenter extends Presenter<StartFragment> {

    public void setButtonViews() {
        FranchiseSettingsService.getInstance().getFranchiseSettingsDbFirst().subscribe(new SimpleRxSubscriber<FranchiseSettings>() {
            @Override
            public void onNext(FranchiseSettings settings) {
                // The view work is wrapped in runViewAction. loadData, by contrast, checks
                // isViewAttached itself.
                runViewAction(() -> {
                    // Login state is read when the action runs, so the buttons reflect the state
                    // at that moment.
                    boolean loggedIn = Prefs.isLoggedIn();
                    Map<String, StartButtonsInfo.ButtonInfo> buttonInfoForLocale = settings.getFranchise().getStartButtonsInfo().getButtonInfoForLocale();
                    StartButtonsInfo.ActionInfo actionInfo;
                    if (loggedIn){
                        actionInfo = buttonInfoForLocale.get("button1").getAuthInfo();
                    }else {
                        actionInfo = buttonInfoForLocale.get("button1").getAnonymousInfo();
                    }
                    // Call order sets the on-screen order of the buttons. The fragment inserts
                    // spacers between them.
                    getView().addStartButton(actionInfo.getActionLabel(), actionInfo.getActionType());
                    if (loggedIn){
                        actionInfo = buttonInfoForLocale.get("button2").getAuthInfo();
                    }else {
                        actionInfo = buttonInfoForLocale.get("button2").getAnonymousInfo();
                    }
                    getView().addStartButton(actionInfo.getActionLabel(), actionInfo.getActionType());
                    if (loggedIn){
                        actionInfo = buttonInfoForLocale.get("button3").getAuthInfo();
                    }else {
                        actionInfo = buttonInfoForLocale.get("button3").getAnonymousInfo();
                    }
                    getView().addStartButton(actionInfo.getActionLabel(), actionInfo.getActionType());
                    // The container is revealed only after all three buttons are added.
                    getView().showButtons();
                });
            }
        });
    }

    public void loadData() {
        NewsService.getInstance()
            .getNewsList(Prefs.getLong(R.string.pref_default_club_id))
            .subscribe(new SimpleRxSubscriber<List<News>>() {
                @Override
                public void onNext(List<News> newsList) {
                    // A response that arrives after the view detaches is dropped instead of
                    // reaching a missing fragment.
                    if (isViewAttached()){
                        getView().onNewsLoaded(newsList);
                    }
                }
            });
    }
}
