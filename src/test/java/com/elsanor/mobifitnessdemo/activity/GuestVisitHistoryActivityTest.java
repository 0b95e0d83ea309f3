package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.MoneyFormsTestSupport;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;

public class GuestVisitHistoryActivityTest extends MoneyFormsTestSupport {

    @Test
    public void guestVisitsOfTheMembershipAreListed() {
        logIn("1000001", "anna2018", 1);
        ServiceKitActivity kit = ServiceKitActivityTest.open("u1-s1", true);
        kit.findViewById(R.id.guest_visit_frame).performClick();
        GuestVisitHistoryActivity guests = followStartedActivity(GuestVisitHistoryActivity.class);
        waitFor(() -> findText(guests.findViewById(R.id.list), guests.getString(R.string.guest_name_template, "Olga Smirnova")) != null
                && findText(guests.findViewById(R.id.list), guests.getString(R.string.guest_name_template, "Petr Ivanov")) != null);
    }
}
