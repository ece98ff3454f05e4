/*
 * Access-control entry for a contract identity, kept as a bit mask in a long: bit 0 is data read,
 * bit 1 data write, bit 4 schema read and bit 5 schema write. Each setter sets or clears its own
 * bit, and each getter tests that bit.
 */
package com.alipay.mychain.sdk.domain.contract;

import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.domain.account.Identity;

import java.io.Serializable;

public class ContractAccessControl extends MychainObject implements Serializable {

    public void setDataRead(boolean dataRead) {
        if(dataRead){
            this.acl|= 1L <<0;
        }else {
            this.acl&= ~(1L<<0);
        }
    }

    public void setDataWrite(boolean dataWrite) {
        if(dataWrite){
            this.acl|= 1L <<1;
        }else {
            this.acl&= ~(1L<<1);
        }
    }

    public void setSchemaRead(boolean schemaRead) {
        if(schemaRead){
            this.acl|= 1L <<4;
        }else {
            this.acl&= ~(1L<<4);
        }
    }

    public void setSchemaWrite(boolean schemaWrite) {
        if(schemaWrite){
            this.acl|= 1L <<5;
        }else {
            this.acl&= 0xdfL;
        }
    }

    /**
     * The getters cast acl to byte, so only the low eight bits count; for example, acl 0x33 makes
     * all four getters return true.
     */
    public boolean isDataRead(){
        return ((byte)this.acl & 1 << 0) == 1 << 0;
    }

    public boolean isDataWrite(){
        return ((byte)this.acl & 1 << 1) == 1 << 1;
    }

    public boolean isSchemaRead(){
        return ((byte)this.acl & 1 << 4) == 1 << 4;
    }

    public boolean isSchemaWrite(){
        return ((byte)this.acl & 1 << 5) == 1 << 5;
    }

    public Identity getContractId() {
        return contractId;
    }

    public void setContractId(Identity contractId) {
        this.contractId = contractId;
    }

    public long getAcl() {
        return acl;
    }

    private Identity contractId;

    private long acl=0;

    public ContractAccessControl(){

    }

    /**
     * The byte acl is widened to long by sign extension, so a negative byte also sets bits 8 to 63
     * of getAcl's result.
     */
    public ContractAccessControl(Identity contractId, byte acl){
        this.contractId = contractId;
        this.acl = acl;

    }

    public ContractAccessControl(byte acl){
        this.acl = acl;
    }

    public ContractAccessControl(Identity contractId){
        this.contractId=contractId;

    }

}
