package com.brametix.dbs.dao;

import com.brametix.entity.AMUser;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;

/** The local user registered through the login dialog (settings User_ID / User_Pass). */
public class AMUserDB {

	/** The registered user, or null before the first registration. */
	public AMUser getAdminAMUser() {
		String userId = AMPropService.getInstance().getString(PropType.User_ID);
		if (userId == null || userId.isEmpty()) {
			return null;
		}
		AMUser user = new AMUser();
		user.setUserId(userId);
		return user;
	}
}
