/*
 * Holds the data a refilling form needs, passed to ProfileRefillingView.onDataLoaded: the required
 * fields as InfoIds, message, title and action texts, the customer scheme, and the customer.
 * Values are stored as given.
 */
package com.elsanor.mobifitnessdemo.mvp.view.model;

import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.database.CustomerScheme;
import com.elsanor.mobifitnessdemo.utils.info.InfoId;

import java.util.List;

public class ProfileRefillingViewModel {
    private final List<InfoId> mRequiredFieldList;
    private final String mMessage;
    private final String mTitle;
    private final String mActionTitle;
    private final CustomerScheme mScheme;
    private final Customer mCustomer;

    public ProfileRefillingViewModel(List<InfoId> requiredFieldList,
            String message,
            String title,
            String actionTitle,
            CustomerScheme scheme,
            Customer customer) {

        // The list reference is kept, not copied, so later changes to the caller's list show
        // through getRequiredFieldList.
        mRequiredFieldList = requiredFieldList;
        mMessage = message;
        mTitle = title;
        mActionTitle = actionTitle;
        mScheme = scheme;
        mCustomer = customer;
    }

    public List<InfoId> getRequiredFieldList() {
        return mRequiredFieldList;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getActionTitle() {
        return mActionTitle;
    }

    public CustomerScheme getScheme() {
        return mScheme;
    }

    public Customer getCustomer() {
        return mCustomer;
    }
}
