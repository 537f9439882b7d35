/*
 * Maps a numeric flow type to a newly built account-screen fragment, creating a new instance on
 * every call.
 */
package com.draberen.common.accounts;

import com.draberen.common.sync.SettingFragment;

/**
 * 工厂类:创建Fragment
 */

public class FragmentFactory {

    /**
     * Codes 2177 to 2183 each select one fragment class. 2178 is the value LoginOrRegisterFragment
     * returns from getFlowType, so a fragment's flow type maps back to its own class here.
     */
    public static BaseFragment createFragment(int flowType) {
        BaseFragment baseFragment = null;
        switch (flowType) {
            case 2177:
                baseFragment = new LoginFragment();
                break;
            case 2178:
                baseFragment = new LoginOrRegisterFragment();
                break;
            case 2179:
                baseFragment = new PasswordInitFragment();
                break;
            case 2180:
                baseFragment = new RegisterFragment();
                break;
            case 2181:
                baseFragment = new UserPromptFragment();
                break;
            case 2182:
                baseFragment = new SettingFragment();
                break;
            case 2183:
                baseFragment = new SettingAccountInfoFragment();
                break;
            // Any other code leaves baseFragment null, so callers must be ready for a null return.
            default:
                break;
        }

        return baseFragment;
    }
}
