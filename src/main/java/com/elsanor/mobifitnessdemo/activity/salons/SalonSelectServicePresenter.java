/*
 * Keeps the loaded service groups and the user's selected service for the activity. The
 * constructor fixes club, staff and time for every request, using the stored default club when no
 * club id is given. onLoadData reuses a non-empty cached list unless update is true. Otherwise it
 * fetches from SalonRecordingService, stores the groups and tells the view through runViewAction.
 * A failed fetch empties the cache, so the next load requests again.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.SalonService;
import com.elsanor.mobifitnessdemo.api.models.SalonServicesGroup;
import com.elsanor.mobifitnessdemo.api.services.SalonRecordingService;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

class SalonSelectServicePresenter extends BaseAppPresenter<SalonSelectServiceActivity> {
	private final String mStaffId;
	private final DateTime mTime;
	private final String mClubId;
	List<SalonServicesGroup> mData = new ArrayList<>(0);
	private SalonService mSelectedItem;

	public SalonSelectServicePresenter(String clubId, String staffId, DateTime time) {
		// The default club id is stored as a long preference and is turned into a string to match
		// the request parameter.
		mClubId = clubId == null ? String.valueOf(Prefs.getLong(R.string.pref_default_club_id)) : clubId;
		this.mTime = time;
		mStaffId = staffId;
	}

	public void onItemChanged(SalonService item) {
		mSelectedItem = item;
	}

	public void onLoadData(boolean update) {
		// Cached data is replayed without a request. An empty list always triggers a fetch, even
		// when update is false.
		if (!update && mData != null && !mData.isEmpty()) {
			runViewAction(() -> getView().onDataLoaded());
			return;
		}

		SalonRecordingService.getInstance()
      .getServices(mClubId, mStaffId, mTime)
			.subscribe(new PresenterRxObserver<List<SalonServicesGroup>>() {
				@Override public void onNext(List<SalonServicesGroup> data) {
					super.onNext(data);
					mData = data;

					runViewAction(() -> getView().onDataLoaded());
				}

				@Override public void onError(Throwable separateThrowable) {
					// The cache is reset before the base error handling runs.
					mData = Collections.emptyList();
					super.onError(separateThrowable);
				}

			});

	}


	public List<SalonServicesGroup> getData() {
		return mData;
	}

	public SalonService getSelectedItem() {
		return mSelectedItem;
	}
}
