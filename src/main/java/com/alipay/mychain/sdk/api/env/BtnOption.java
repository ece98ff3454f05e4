/*
 * Gathers the settings for reaching chains through the btn network: master and slave node
 * addresses as ip:port strings, key, cert and trust-store files with their passwords, node and
 * node-group registration configs, one chain Bid and a list of chain Nids. The class only stores
 * these values and does no parsing or checking. ClientEnv.buildWithBtn takes an instance, and
 * ClientEnv keeps it next to the useBtn flag. Unset lists start empty. The btn request and network
 * options start as fresh default objects, and the dynamic node count starts at 10.
 */
package com.alipay.mychain.sdk.api.env;

import com.antchain.unionsdk.btn.api.env.BtnNetworkOption;
import com.antchain.unionsdk.btn.api.env.NodeGroupRegisterConfig;
import com.antchain.unionsdk.btn.api.env.NodeRegisterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Each constructor overwrites only the fields it takes. The rest keep the values from their
 * initializers, which run before any constructor body.
 */
public class BtnOption {

    /** 主节点 ip:port */
    private List<String> btnMasterIpAndPortList = new ArrayList<>();

    /** 从节点 ip:port */
    private List<String> btnSlaveIpAndPortList = new ArrayList<>();

    /** key证书文件路径 */
    private String btnKeyFilePath;

    /** key证书文件对应的密码 */
    private String btnKeyFilePassword;

    /** cert证书文件路径 */
    private String btnCertFilePath;

    /** trust store证书文件路径 */
    private String btnTrustStoreFilePath;

    /** trust store证书文件的密码 */
    private String btnTrustStoreFilePassword;

    /** 节点注册设置 */
    private NodeRegisterConfig nodeRegisterConfig;

    /** 节点分组注册设置 */
    private NodeGroupRegisterConfig nodeGroupRegisterConfig = null;

    /** 链Bid */
    private String chainBid;

    /** 链Nid：可以同时设置多个链 */
    private List<String> chainNids = new ArrayList<>();

    /** 动态获取链的节点数目，默认10 */
    private int dynamicGetChainNodeNums = 10;

    /** 请求系统设置 */
    private com.antchain.unionsdk.env.RequestOption btnRequestOption = new com.antchain.unionsdk.env.RequestOption();

    /** 网络相关设置 */
    private BtnNetworkOption btnNetworkOption = new BtnNetworkOption();

    /**
     * Leaves every field at its initializer value: empty address and Nid lists, null file paths,
     * passwords and register configs, and a dynamic node count of 10.
     */
    public BtnOption(){

    }

    /**
     * Sets only the chain identity. Passing null for chainNids replaces the empty default list
     * with null, so getChainNids then returns null.
     */
    public BtnOption(String chainBid, List<String> chainNids){
        this.chainBid = chainBid;
        this.chainNids = chainNids;
    }

    /**
     *
     * @param btnMasterIpAndPortList 主节点
     * @param btnSlaveIpAndPortList 从节点
     * @param btnKeyFilePath 证书
     * @param btnCertFilePath 证书
     * @param btnTrustStoreFilePath 证书
     * @param nodeGroupRegisterConfig 节点分组注册
     * @param nodeRegisterConfig 节点注册设置
     * @param chainBid 链Bid
     * @param chainNids 链Nid
     */
    public BtnOption(List<String> btnMasterIpAndPortList, List<String> btnSlaveIpAndPortList, String btnKeyFilePath,
                     String btnCertFilePath, String btnTrustStoreFilePath, NodeGroupRegisterConfig nodeGroupRegisterConfig,
                     NodeRegisterConfig nodeRegisterConfig, String chainBid, List<String> chainNids) {
        // The two password fields are not parameters here, so they stay null; use the longer
        // constructor or the setters to supply them. The lists are kept as the given references,
        // not copied, so later changes the caller makes to them show up in this option.
        this.btnMasterIpAndPortList = btnMasterIpAndPortList;
        this.btnSlaveIpAndPortList = btnSlaveIpAndPortList;
        this.btnKeyFilePath = btnKeyFilePath;
        this.btnCertFilePath = btnCertFilePath;
        this.btnTrustStoreFilePath = btnTrustStoreFilePath;
        this.nodeGroupRegisterConfig = nodeGroupRegisterConfig;
        this.nodeRegisterConfig = nodeRegisterConfig;
        this.chainBid = chainBid;
        this.chainNids = chainNids;
    }

    /**
     * 包含证书密码字段的设置
     * @param btnMasterIpAndPortList 主节点
     * @param btnSlaveIpAndPortList 从节点
     * @param btnKeyFilePath 证书
     * @param btnKeyFilePassword 证书密码
     * @param btnCertFilePath 证书
     * @param btnTrustStoreFilePath 证书
     * @param btnTrustStoreFilePassword 证书密码
     * @param nodeGroupRegisterConfig 节点分组注册
     * @param nodeRegisterConfig 节点注册设置
     * @param chainBid 链Bid
     * @param chainNids 链Nid
     */
    public BtnOption(List<String> btnMasterIpAndPortList, List<String> btnSlaveIpAndPortList, String btnKeyFilePath, String btnKeyFilePassword,
                     String btnCertFilePath, String btnTrustStoreFilePath, String btnTrustStoreFilePassword,
                     NodeGroupRegisterConfig nodeGroupRegisterConfig, NodeRegisterConfig nodeRegisterConfig,
                     String chainBid, List<String> chainNids) {
        // Same as the shorter constructor plus the key and trust-store passwords. A null argument
        // overwrites the matching default, including the empty address and Nid lists.
        this.btnMasterIpAndPortList = btnMasterIpAndPortList;
        this.btnSlaveIpAndPortList = btnSlaveIpAndPortList;
        this.btnKeyFilePath = btnKeyFilePath;
        this.btnKeyFilePassword = btnKeyFilePassword;
        this.btnCertFilePath = btnCertFilePath;
        this.btnTrustStoreFilePath = btnTrustStoreFilePath;
        this.btnTrustStoreFilePassword = btnTrustStoreFilePassword;
        this.nodeGroupRegisterConfig = nodeGroupRegisterConfig;
        this.nodeRegisterConfig = nodeRegisterConfig;
        this.chainBid = chainBid;
        this.chainNids = chainNids;
    }


    /**
     * Returns the stored list itself, so adding an address to it changes this option without
     * calling the setter.
     */
    public List<String> getBtnMasterIpAndPortList() {
        return btnMasterIpAndPortList;
    }

    /**
     * Replaces the list reference; a null here makes the getter return null instead of an empty
     * list.
     */
    public void setBtnMasterIpAndPortList(List<String> btnMasterIpAndPortList) {
        this.btnMasterIpAndPortList = btnMasterIpAndPortList;
    }

    public List<String> getBtnSlaveIpAndPortList() {
        return btnSlaveIpAndPortList;
    }

    public void setBtnSlaveIpAndPortList(List<String> btnSlaveIpAndPortList) {
        this.btnSlaveIpAndPortList = btnSlaveIpAndPortList;
    }

    public String getBtnKeyFilePath() {
        return btnKeyFilePath;
    }

    public void setBtnKeyFilePath(String btnKeyFilePath) {
        this.btnKeyFilePath = btnKeyFilePath;
    }

    public String getBtnCertFilePath() {
        return btnCertFilePath;
    }

    public void setBtnCertFilePath(String btnCertFilePath) {
        this.btnCertFilePath = btnCertFilePath;
    }

    public String getBtnTrustStoreFilePath() {
        return btnTrustStoreFilePath;
    }

    public void setBtnTrustStoreFilePath(String btnTrustStoreFilePath) {
        this.btnTrustStoreFilePath = btnTrustStoreFilePath;
    }

    /**
     * Returns null if null was passed to a constructor or to setChainNids; otherwise it is empty
     * unless set.
     */
    public List<String> getChainNids() {
        return chainNids;
    }

    public void setChainNids(List<String> chainNids) {
        this.chainNids = chainNids;
    }

    public NodeRegisterConfig getNodeRegisterConfig() {
        return nodeRegisterConfig;
    }

    public void setNodeRegisterConfig(NodeRegisterConfig nodeRegisterConfig) {
        this.nodeRegisterConfig = nodeRegisterConfig;
    }

    /**
     * Null unless set through the long constructors or this class's setter, because the field is
     * initialized to null explicitly.
     */
    public NodeGroupRegisterConfig getNodeGroupRegisterConfig() {
        return nodeGroupRegisterConfig;
    }

    public void setNodeGroupRegisterConfig(NodeGroupRegisterConfig nodeGroupRegisterConfig) {
        this.nodeGroupRegisterConfig = nodeGroupRegisterConfig;
    }

    /**
     * Returns the btn-side RequestOption from com.antchain.unionsdk.env. This is a different type
     * from the RequestOption in this package that ClientEnv holds, so settings on one do not reach
     * the other.
     */
    public com.antchain.unionsdk.env.RequestOption getBtnRequestOption() {
        return btnRequestOption;
    }

    public void setBtnRequestOption(com.antchain.unionsdk.env.RequestOption btnRequestOption) {
        this.btnRequestOption = btnRequestOption;
    }

    /**
     * Never null unless null is passed to the setter, because the field starts as a new
     * BtnNetworkOption for each instance.
     */
    public BtnNetworkOption getBtnNetworkOption() {
        return btnNetworkOption;
    }

    public void setBtnNetworkOption(BtnNetworkOption btnNetworkOption) {
        this.btnNetworkOption = btnNetworkOption;
    }

    public String getChainBid() {
        return chainBid;
    }

    public void setChainBid(String chainBid) {
        this.chainBid = chainBid;
    }

    public String getBtnKeyFilePassword() {
        return btnKeyFilePassword;
    }

    public void setBtnKeyFilePassword(String btnKeyFilePassword) {
        this.btnKeyFilePassword = btnKeyFilePassword;
    }

    public String getBtnTrustStoreFilePassword() {
        return btnTrustStoreFilePassword;
    }

    public void setBtnTrustStoreFilePassword(String btnTrustStoreFilePassword) {
        this.btnTrustStoreFilePassword = btnTrustStoreFilePassword;
    }

    /**
     * Defaults to 10 for each new instance.
     */
    public int getDynamicGetChainNodeNums() {
        return dynamicGetChainNodeNums;
    }

    /**
     * Stores any int, including zero or a negative value, without a range check.
     */
    public void setDynamicGetChainNodeNums(int dynamicGetChainNodeNums) {
        this.dynamicGetChainNodeNums = dynamicGetChainNodeNums;
    }
}
