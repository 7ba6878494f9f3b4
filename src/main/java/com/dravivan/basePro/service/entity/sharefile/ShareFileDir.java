/*
 * Holds a shared folder's name, id, enterprise and department ids, plus three packed permission
 * ints, one each for the member, VIP and sub roles. It answers download, upload and delete checks
 * from those ints. Each check picks the int that matches the actor code, and getBitValue then
 * extracts the field for that action. Actor 5 tests the OR of the sub and member ints. Delete
 * first lets the creator or the uploader through before any bits are read.
 */
package com.dravivan.basePro.service.entity.sharefile;

import com.dravivan.basePro.service.impl.ServiceManager;

import java.io.Serializable;

/**
 * 文件夹详细信息
 */
public class ShareFileDir implements Serializable {
    private static final long serialVersionUID = 3530463492904134430L;
    private String name;
    private String id;

    /**
     * Packed permission for actor code 4: bit 0 allows delete, bit 1 allows upload, and for
     * download the value shifted right by two must equal 1. permissionVip serves actor 2 and
     * permissionSub serves actor 1.
     */
    private int permissionMem;
    private int permissionVip;
    private int permissionSub;

    /**
     * hasOperationPermission compares these against the member and VIP ints as whole values, not
     * as bits.
     */
    public final static int PERMISSION_DISIBLE = 0;
    public final static int PERMISSION_VISIBLE = 1;

    /**
     * 企业ID
     */
    private String enterpriseId;

    /**
     * 部门ID
     */
    private String orgId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPermissionMem() {
        return permissionMem;
    }

    public void setPermissionMem(int permissionMem) {
        this.permissionMem = permissionMem;
    }

    public int getPermissionVip() {
        return permissionVip;
    }

    public void setPermissionVip(int permissionVip) {
        this.permissionVip = permissionVip;
    }

    public int getPermissionSub() {
        return permissionSub;
    }

    public void setPermissionSub(int permissionSub) {
        this.permissionSub = permissionSub;
    }

    /**
     * True only when all three role ints are zero, so no role has any bit set; a folder with
     * permissionVip 1, for example, is not self-visible.
     */
    public boolean isSelfVisible(){
        return 0 == permissionSub && 0 == permissionMem && 0 == permissionVip;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    /**
     * 检测用户下载权限
     */
    public boolean hasDownloadPermission(int actor){
        // Actor 1 maps to sub, 4 to member and 2 to VIP. Actor 5 ORs sub and member, so either one
        // granting the field suffices: sub 4 | member 0 = 4, which grants download. Any other code
        // is denied.
        if(1 == actor) {
            return 1 == getBitValue(permissionSub, 1);
        }else if(4 == actor){
            return 1 == getBitValue(permissionMem, 1);
        }else if(2 == actor){
            return 1 == getBitValue(permissionVip, 1);
        }else if(5 == actor){
            return 1 == getBitValue(permissionSub|permissionMem, 1);
        }

        return false;
    }

    /**
     * 检测用户上传权限
     */
    public boolean hasUploadPermission(int actor){
        if(1 == actor) {
            return 1 == getBitValue(permissionSub, 2);
        }else if(4 == actor){
            return 1 == getBitValue(permissionMem, 2);
        }else if(2 == actor){
            return 1 == getBitValue(permissionVip, 2);
        }else if(5 == actor){
            return 1 == getBitValue(permissionSub|permissionMem, 2);
        }

        return false;
    }

    /**
     * 检测用户删除权限
     *
     * @param isCreator 是否为创建者
     * @param uploaderUid 上传者ID
     */
    public boolean hasDeletePermission(int actor, boolean isCreator, int uploaderUid){
        // The creator, or the current user when their id from the auth service equals uploaderUid,
        // may delete regardless of the role bits.
        if(isCreator || ServiceManager.getInstance().getIAuthService().getSelfId() == uploaderUid){//创建者或上传者本人可删除
            return true;
        }else{
            if(1 == actor) {
                return 1 == getBitValue(permissionSub, 3);
            }else if(4 == actor){
                return 1 == getBitValue(permissionMem, 3);
            }else if(2 == actor){
                return 1 == getBitValue(permissionVip, 3);
            }else if(5 == actor){
                return 1 == getBitValue(permissionSub|permissionMem, 3);
            }

            return false;
        }
    }

    /**
     * @param type 1 down 2 up 3 del
     */
    private int getBitValue(int permission, int type){
        // Type 1 returns the whole value above bit 1, not a single bit: 4 to 7 give 1 and pass the
        // callers' 1 == test, while 8 gives 2 and fails. Type 2 returns bit 1, so 7 gives 1 and 5
        // gives 0. Any other type returns bit 0.
        byte permissionValue;
        if(1 == type){
            permissionValue = (byte)((permission >> 2)& 0x00FF);
        }else if(2 == type){
            permissionValue = (byte)((permission  & 2)>> 1);
        }else{
            permissionValue = (byte)(permission  & 1);
        }
        return permissionValue;
    }

    private boolean hasOperationPermission(int type){
        // Types 4 and up test the member int and type 2 tests the VIP int, each for equality with
        // PERMISSION_VISIBLE; every other type, including 1, yields false.
        if(type >= 4){
            return (PERMISSION_VISIBLE == permissionMem);
        }else if(type == 2){
            return PERMISSION_VISIBLE == permissionVip;
        }

        return false;
    }
}
