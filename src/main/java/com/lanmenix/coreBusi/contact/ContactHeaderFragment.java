/*
 * Shows a contact's header: avatar, nickname, a sex icon next to the birthday, and a signature.
 * onCreateView binds the four views, so both update methods need it to have run first. refreshHead
 * redraws only the avatar. updateHeaderView fills every field and makes a tap on the avatar open
 * the photo viewer.
 */
package com.lanmenix.coreBusi.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.module.photo.PhotoDisplayActivity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.component.HeadView;
import com.lanmenix.coreBusi.R;

import java.util.ArrayList;

public class ContactHeaderFragment extends BaseFragment {

	private HeadView mHeadView;
	private TextView mNickView;
	private TextView mSexBirthdayView;
	private TextView mSignatureView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_header, container,false);
		mHeadView = (HeadView) view.findViewById(R.id.head_contact);
		mNickView = (TextView) view.findViewById(R.id.tv_conatct_nick);
		mSexBirthdayView = (TextView) view.findViewById(R.id.tv_contact_sex_birthday);
		mSignatureView  = (TextView) view.findViewById(R.id.tv_contact_signature);
		return view;
	}
	
	public void refreshHead(UserEntity user) {
		// Differs from the avatar call in updateHeaderView only in passing true rather than false
		// as the last flag.
		mHeadView.updateHead(user.getUserId(), user.getUserName(), false, true);
	}

	public void updateHeaderView(final UserEntity user) {
		mHeadView.updateHead(user.getUserId(), user.getUserName(), false, false);
		mHeadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// The viewer gets a one-item list holding the user id as text, opened at index 0.
				ArrayList<String> files = new ArrayList<String>();
                files.add(String.valueOf(user.getUserId()));
                PhotoDisplayActivity.actionLuanch(getActivity(), 0, files, String.valueOf(3));
				
			}
		});
		mNickView.setText(user.getUserName());
		// The sex icon is set as the left drawable of the birthday view; any user for whom isMale
		// is false gets the female icon.
		mSexBirthdayView.setCompoundDrawablesWithIntrinsicBounds(user.isMale()?R.drawable.icon_sex_male:R.drawable.icon_sex_female, 0, 0, 0);
		// Setting an empty string clears text left from an earlier user when the new one has no
		// birthday or signature.
		if(TextUtils.isEmpty(user.getBirthday())){
			mSexBirthdayView.setText("");
		}else{
			mSexBirthdayView.setText(user.getBirthday());
		}
		
		if(TextUtils.isEmpty(user.getSignature())){
			mSignatureView.setText("");
		}else{
			mSignatureView.setText(user.getSignature());
		}
	}

}
