/*
 * Turns a stored schedule entry into the view model that a schedule row displays, and tells
 * whether the schedule screen needs a club selector. getViewModelForData first derives flags from
 * the entry's change, workout and trainers. It then fills in the time, badges, favourite colours
 * and icon, change text, line colour, club and a combined room line. Colours come from Prefs, and
 * the favourites switch comes from the cached franchise settings. appendStringWithDivider builds
 * the room line one part at a time.
 */
package com.elsanor.mobifitnessdemo.logic;

import android.graphics.Color;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.database.fieldtype.ScheduleChangeType;
import com.elsanor.mobifitnessdemo.mvp.view.model.ScheduleItemViewModel;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

public class ScheduleUILogic extends BaseLogic {

	/**
	 * Every member is a static helper, so the private constructor keeps the class from being
	 * instantiated.
	 */
	private ScheduleUILogic() {
	}

	public static boolean isScheduleWithClubSpinner() {
		// True only when configuration allows all-club schedules and the synchronous club count is
		// at least two, since with a single club there is nothing to pick.
		return Config.isAllClubSchedulesAllowed() && ClubService.getInstance().getClubsCountSync() > 1;
	}

	public static ScheduleItemViewModel getViewModelForData(ScheduleItem item, boolean showButtonDelete){
		// A null entry yields a placeholder model whose id is "-1" and whose other fields keep
		// their defaults.
		if(item == null){
			return new ScheduleItemViewModel("-1");
		}
		boolean isChangePresent = item.getChange() != null;
		boolean isWorkoutPresent = item.getWorkout() != null;
		// Canceled implies that a change is present, so the later !isCanceled checks also pass for
		// entries with no change at all.
		boolean isCanceled = isChangePresent && ScheduleChangeType.CANCELED.equals(item.getChange().getType());
		boolean isSilentChange = isChangePresent && item.getChange().isSilent();
		boolean hasTrainers =  item.getTrainers()!=null && !item.getTrainers().isEmpty();

		ScheduleItemViewModel viewModel = new ScheduleItemViewModel(item.getId());
		viewModel.setTime(TimeUtils.formatScheduleTime(item.getDateInCurrentTimeZone()));
		viewModel.setCommercial(item.isCommercial());
		viewModel.setPreEntry(item.isPreEntry());
		viewModel.setTrial(item.isFirstFree());
		viewModel.setPopular(item.isPopular());
		// The new badge is dropped whenever the entry carries any change, silent or not.
		viewModel.setNew(item.isNew() && !isChangePresent);
		viewModel.setTitle(isWorkoutPresent ? item.getWorkout().getTitle() : "");
		if (!isCanceled && hasTrainers) {
			viewModel.setTrainer(item.getTrainersNames());
		}
		// Subscribed rows use the warning colour when the list offers deletion and the accent
		// colour otherwise, while unsubscribed rows take the window background colour.
		if (item.isSubscribed()) {
			viewModel.setFavoriteColor(showButtonDelete ? Prefs.getColorSettings().getWarningColor() : Prefs.getColorSettings().getAccentColor());
		} else {
			viewModel.setFavoriteColor(Prefs.getColorSettings().getWindowBackgroundColor());
		}
		viewModel.setShowAddFavourites(FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFranchise().isAddToFavouritesEnabled());
		if (viewModel.isShowAddFavourites()) {
			viewModel.setAddFavoriteIconColor(item.isSubscribed() ? Color.WHITE : Prefs.getColorSettings().getIconColor());
			// The delete icon appears only for a subscribed entry in a list that shows delete
			// buttons, and every other case shows the star.
			viewModel.setAddFavoriteIcon(item.isSubscribed() && showButtonDelete ? R.drawable.ic_delete_white_24dp : R.drawable.ic_star_24dp);
		}
		viewModel.setChangeIconShown(isChangePresent && !isSilentChange);
		// Only a cancellation produces announcement text. Other changes show just the change icon,
		// and silent changes do not even show that.
		viewModel.setChange(isCanceled ? ScheduleChangeLogic.getChangeAnnouncement(item.getChange()) : null);
		viewModel.setLineColor(isWorkoutPresent ? item.getWorkout().getColor() : Prefs.getColorSettings().getWindowBackgroundColor());
        StringBuilder stringBuilder = new StringBuilder();
        // Canceled entries get no room line. Example: room "Hall 2", a null age and level
        // "Beginner" give "Hall 2", then the divider string and a space, then "Beginner".
        if (!isChangePresent || !isCanceled) {
            if (item.getRoom() != null) {
                appendStringWithDivider(stringBuilder, item.getRoom().getTitle());
            }
            appendStringWithDivider(stringBuilder, item.getAge());
            appendStringWithDivider(stringBuilder, item.getLevel());
        }
		if(item.getClub() != null){
			viewModel.setClubId(item.getClub().getId());
			viewModel.setClubTitle(item.getClub().getTitle());
		}
		// An empty builder leaves the room unset rather than setting it to an empty string.
		if(stringBuilder.length() > 0){
			viewModel.setRoom(stringBuilder.toString());
		}
        return viewModel;
    }

    private static void appendStringWithDivider(StringBuilder stringBuilder, String string) {
        // Null or empty parts are skipped, so no stray divider is added for them.
        if (stringBuilder == null || string == null || string.isEmpty()) {
            return;
        }
        // The divider is appended only between parts and never before the first one.
        if (stringBuilder.length() != 0) {
            MobiFitnessApplication app = MobiFitnessApplication.getInstance();
            stringBuilder.append(app.getString(R.string.schedule_item_room_divider));
            stringBuilder.append(" ");
        }
        stringBuilder.append(string);
    }
}
