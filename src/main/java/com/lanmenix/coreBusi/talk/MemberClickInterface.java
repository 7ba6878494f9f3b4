package com.lanmenix.coreBusi.talk;

import com.dravivan.basePro.service.entity.UserEntity;

/**
 * A tap on the member grid of ChatSettingFragment: the member, or null for the add cell.
 */
public interface MemberClickInterface {
	void onMemberClick(UserEntity member);
}
