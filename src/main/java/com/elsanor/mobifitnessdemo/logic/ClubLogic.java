package com.elsanor.mobifitnessdemo.logic;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.utils.Prefs;

/**
 * логика, находящаяся во главе таких элементов программ, как клуб/подразделение и его расписание.
 */
public class ClubLogic extends BaseLogic {

    private ClubLogic() {
        //no instance
    }

    /**
     * @return true if schedule items for club with id 'clubId' should be rendered
     */
    public static boolean isClubScheduleVisible(long clubId) {
        // The config switch wins for every club. Otherwise only the club whose id equals the
        // stored default club id shows its schedule.
        return Config.isAllClubSchedulesAllowed() || Prefs.getLong(R.string.pref_default_club_id) == clubId;
    }


}
