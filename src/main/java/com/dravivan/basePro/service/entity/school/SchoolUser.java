/*
 * Holds a school user's profile and the schools, classes, child ids and group ids the user belongs
 * to. Role checks read the role string position by position, and isTeacher also needs the first
 * school to have a class. Lookups walk schools, then classes, then children or group ids, and
 * return the first match in list order. Several helpers use only the first school, and
 * getSchoolName fills a missing school name from SchoolTable and keeps it on that entity.
 */
package com.dravivan.basePro.service.entity.school;

import android.text.TextUtils;

import com.dravivan.basePro.service.database.school.SchoolTable;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SchoolUser {

	// 用户ID
	private int userId;

	// 用户角色，依次按位表示教师、家长、学生，'1'表示是
	private String character;

	// 昵称
	private String nickName;

	// 头像
	private int head;

	// 电话
	private String phone;

	// 历史所属学校
	private List<SchoolEntity> schools = new ArrayList<SchoolEntity>();

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getHead() {
		return head;
	}

	public void setHead(int head) {
		this.head = head;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public List<SchoolEntity> getSchools() {
		return schools;
	}

	public void setSchools(List<SchoolEntity> schools) {
		// A null list is logged and still stored; afterwards findClass, findChild(String),
		// getClasses, getHaveGroupClasses and isClassGroupChat (for a numeric id) throw
		// NullPointerException, while the methods that check schools return null, 0 or an empty
		// list.
		if (schools == null) {
			LogUtil.d("schools --- null ");
		}
		this.schools = schools;
	}

	/**
	 * True only when the role string is non-empty, starts with '1', and the first school has a
	 * class: "100" with one class gives true, with no classes false. A non-empty role with an
	 * empty schools list makes getClasses throw IndexOutOfBoundsException.
	 */
	public boolean isTeacher() {
		boolean isTeacher = false;
		LogUtil.d(getClass().getSimpleName(), "character --- "
				+ this.character);
		if (!TextUtils.isEmpty(this.character)) {
			List<ClassEntity> classes = getClasses();
			if (null != classes && !classes.isEmpty() && this.character.charAt(0) == '1') {
				isTeacher = true;
			}
		}
		return isTeacher;
	}

	// 是否为孩子的家长,老师角色和家长角色都将解析为家长这个职业角色

	public boolean isParent() {
		boolean isParent = true;
		// Needs at least two characters and reads the second: "01" gives true, while "1" or an
		// empty string gives false; the initial true is always overwritten.
		if (!TextUtils.isEmpty(this.character) && this.character.length() >= 2) {
			isParent = this.character.charAt(1) == '1';
		} else {
			isParent = false;
		}
		return isParent;
	}

	public boolean isStudent() {
		boolean isStudent = true;
		// Same rule at the third character: "001" gives true, "01" gives false.
		if (!TextUtils.isEmpty(this.character) && this.character.length() >= 3) {
			isStudent = this.character.charAt(2) == '1';
		} else {
			isStudent = false;
		}
		return isStudent;
	}

	// 未分配任何角色
	public boolean isNoClassRule() {
		return TextUtils.isEmpty(this.character);
	}

	/**
	 * 依据classId 返回对应ClassEntity
	 */
	public ClassEntity findClass(String classId) {
		// Returns the first class, in school then class order, whose id equals classId, or null; a
		// class with a null id throws NullPointerException, and a null classId finds nothing.
		for (SchoolEntity entry : schools) {
			List<ClassEntity> classes = entry.getClasses();
			for (ClassEntity clazz : classes) {
				if (clazz.getClassId().equals(classId)) {
					return clazz;
				}
			}
		}
		return null;
	}

	/**
	 * 依据classId 返回该班级的第一个孩子id
	 */
	public int findChild(String classId) {
		// Stops at the first class whose id matches and returns its first child id, or 0 when it
		// has no children, without checking later classes; 0 also means no class matched.
		int chlid = 0;
		for (SchoolEntity entry : schools) {
			List<ClassEntity> classes = entry.getClasses();
			for (ClassEntity clazz : classes) {
				if (clazz.getClassId().equals(classId)) {
					List<Integer> childs = clazz.getChildren();
					if (null != childs && !childs.isEmpty()) {
						chlid = childs.get(0);
					}
					return chlid;
				}
			}
		}
		return chlid;
	}
	
	/**
	 * Returns child itself when any class in any school lists it, otherwise 0, so a found 0 and a
	 * miss look the same; null schools, classes and child entries are skipped.
	 */
	public int findChild(int child) {
		int chlid = 0;
		if(schools != null) {
			for(int i = 0; i < schools.size(); i++) {
				SchoolEntity school = schools.get(i);
				if(school != null) {
					List<ClassEntity> listClass = school.getClasses();
					if(listClass != null) {
						for(int j = 0; j < listClass.size(); j++) {
							ClassEntity clazz = listClass.get(j);
							if(clazz != null) {
								List<Integer> children = clazz.getChildren();
								if(children != null) {
									for(int k = 0; k < children.size(); k++) {
										Integer c = children.get(k);
										if(c != null) {
											if(child == c) {
												return c;
											}
										}
									}
								}
							}
						}
					}
				}
				
			}
		}
		return chlid;
	}
	
	/**
	 * Same walk as findChild(int), but returns the first school with a class that lists the child,
	 * or null.
	 */
	public SchoolEntity findSchool(int child) {
		if(schools != null) {
			for(int i = 0; i < schools.size(); i++) {
				SchoolEntity school = schools.get(i);
				if(school != null) {
					List<ClassEntity> listClass = school.getClasses();
					if(listClass != null) {
						for(int j = 0; j < listClass.size(); j++) {
							ClassEntity clazz = listClass.get(j);
							if(clazz != null) {
								List<Integer> children = clazz.getChildren();
								if(children != null) {
									for(int k = 0; k < children.size(); k++) {
										Integer c = children.get(k);
										if(c != null) {
											if(child == c) {
												return school;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	public ClassEntity findClassByChildId(int child) {
		if(schools != null) {
			for(int i = 0; i < schools.size(); i++) {
				SchoolEntity school = schools.get(i);
				if(school != null) {
					List<ClassEntity> listClass = school.getClasses();
					if(listClass != null) {
						for(int j = 0; j < listClass.size(); j++) {
							ClassEntity clazz = listClass.get(j);
							if(clazz != null) {
								List<Integer> children = clazz.getChildren();
								if(children != null) {
									for(int k = 0; k < children.size(); k++) {
										Integer c = children.get(k);
										if(c != null) {
											if(child == c) {
												return clazz;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Reads only the first class of the first school; null when either list is null or empty or
	 * the entry is null.
	 */
	public String getClassName() {
		if(schools != null && !schools.isEmpty()) {
			SchoolEntity school = schools.get(0);
			if(school != null) {
				List<ClassEntity> classes = school.getClasses();
				if(classes != null && !classes.isEmpty()) {
					ClassEntity clazz = classes.get(0);
					if(clazz != null) {
						return clazz.getClassName();
					} 
				}
			}
		}
		return null;
	}
	
	public String getSchoolName() {
		if(schools != null && !schools.isEmpty()) {
			SchoolEntity school = schools.get(0);
			if(school != null) {
				// Queries SchoolTable only when the school has an id but no name, and stores the
				// result on the entity, so later calls skip the query unless it returned an empty
				// name.
				if(!TextUtils.isEmpty(school.getSchoolId()) && TextUtils.isEmpty(school.getSchoolName())) {
					String name = SchoolTable.getInstance().querySchoolName(school.getSchoolId());
					school.setSchoolName(name);
				}
				return school.getSchoolName();
			}
		}
		return null;
	}

	/**
	 * Merges the child ids of every class in the first school only; null when there is no school
	 * or class, and a class with a null children list makes addAll throw NullPointerException.
	 */
	public List<Integer> getChildren() {
		if(schools != null && !schools.isEmpty()) {
			SchoolEntity school = schools.get(0);
			if(school != null) {
				List<ClassEntity> classes = school.getClasses();
				if(classes != null && !classes.isEmpty()) {
					List<Integer> childrens = null;
					if(classes != null && !classes.isEmpty()) {
						if(childrens == null) {
							childrens = new ArrayList<Integer>();
						}
						for(int i = 0; i < classes.size(); i++) {
							ClassEntity clazz = classes.get(i);
							if(clazz != null) {
								childrens.addAll(clazz.getChildren());
							}
						}
					}
					return childrens;
				}
			}
		}
		return null;
	}
	
	public boolean isHaveClassGroupChat() {
		// isTeacher always runs first, so its exception on an empty schools list applies here;
		// then at least one class needs a non-zero group id.
		return (isTeacher() || isParent()) && getClassGroupIds().size() > 0;
	}
	
	public boolean isHaveClassGroupChatRight() {
		return (isTeacher() || isParent());
	}
	
	/**
	 * Collects group ids across all schools; 0 counts as no group, and duplicates are kept in list
	 * order.
	 */
	public List<Integer> getClassGroupIds() {
		List<Integer> list = new ArrayList<Integer>();
		if(schools != null) {
			for(int i = 0; i < schools.size(); i++) {
				SchoolEntity school = schools.get(i);
				if(school != null) {
					List<ClassEntity> classes = school.getClasses();
					if(classes != null) {
						for(int j = 0; j < classes.size(); j++) {
							ClassEntity c = classes.get(j);
							if(c != null && c.getGroupId() != 0) {
								list.add(c.getGroupId());
							}
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Unlike the other walks it skips no null schools, classes or entries, and a groupId of 0
	 * returns the first class that has no group.
	 */
	public ClassEntity findClassByGroupId(int groupId) {
		if(schools != null) {
			for(int i = 0; i < schools.size(); i++) {
				SchoolEntity school = schools.get(i);
				List<ClassEntity> classes = school.getClasses();
				for(int j = 0; j < classes.size(); j++) {
					ClassEntity c = classes.get(j);
					if(c.getGroupId() == groupId) {
						return c;
					}
				}
			}
		} else {
			return null;
		}
		return null;
	}
	
	@Override
	public String toString() {
		return "SchoolUser [userId=" + userId + ", character=" + character
				+ ", nickName=" + nickName + ", head=" + head + ", phone="
				+ phone + ", schools=" + schools + "]";
	}

	/**
	 * Throws IndexOutOfBoundsException when schools is empty.
	 */
	public List<ClassEntity> getClasses() {
		//因为前提是只能加入到一个学校，所以直接取第一个
		return schools.get(0).getClasses();
	}

	public List<ClassEntity> getHaveGroupClasses() {
		List<ClassEntity> classGroupIds = new ArrayList<ClassEntity>();
		for(int i = 0; i < schools.size(); i++) {
			SchoolEntity school = schools.get(i);
			if(school != null) {
				List<ClassEntity> classes = school.getClasses();
				if(classes != null) {
					for(int j = 0; j < classes.size(); j++) {
						ClassEntity c = classes.get(j);
						if(c != null && c.getGroupId() != 0) {
							classGroupIds.add(c);
						}
					}
				}
			}
		}
		return classGroupIds;
	}

	public boolean isClassGroupChat(String recvId) {
		boolean result = false;
		// Only a non-empty all-digit id is parsed, so "-5" or "" give false; a digit string past
		// the int range makes parseInt throw NumberFormatException. "25" gives true when any class
		// has group id 25.
		if(!TextUtils.isEmpty(recvId) && TextUtils.isDigitsOnly(recvId)) {
			int id = Integer.parseInt(recvId);
			List<Integer> ids = new ArrayList<Integer>();
			for(int i = 0; i < schools.size(); i++) {
				SchoolEntity school = schools.get(i);
				if(school != null) {
					List<ClassEntity> classes = school.getClasses();
					if(classes != null) {
						for(int j = 0; j < classes.size(); j++) {
							ClassEntity c = classes.get(j);
							if(c != null && id == c.getGroupId()) {
								return true;
							}
						}
					}
				}
			}
		}
		return result;
	}
	
}
