package com.elsanor.mobifitnessdemo.logic;

import com.elsanor.mobifitnessdemo.utils.Prefs;

/**
 * логика, находящаяся во главе таких элементов программ, как авторизованный пользователь и система аутентификации.
 */
public class AccountLogic {

    private AccountLogic() {
        //no instance
    }

    /**
     * @return true если пользователь не авторизован (сменить клуб по умолчанию можно только до авторизации)
     */
    public static boolean isClubChangeAllowed() {
        // Read from Prefs on every call, so the answer changes as soon as the login flag changes.
        return !Prefs.isLoggedIn();
    }
}
