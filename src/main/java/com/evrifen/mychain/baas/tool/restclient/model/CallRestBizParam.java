/*
 * Holds the inputs of one REST call as a mutable set of 35 values: identifiers, contract data such
 * as name, code, method signature, ABI and an input list string, key identifiers, gas settings,
 * flags and paging numbers. Instances are made through builder(), whose nested builder gathers
 * values one call at a time and then hands all of them to the package-private constructor at once.
 * After that, plain setters can change any field. equals, hashCode and toString each walk the same
 * 35 fields in declaration order. No method here checks, defaults or transforms a value, so null
 * or empty inputs reach readers unchanged.
 */
package com.evrifen.mychain.baas.tool.restclient.model;

import com.alipay.mychain.sdk.common.VMTypeEnum;

import java.math.BigInteger;

/**
 * Fields are plain, with no volatile or synchronized access, so an instance that one thread
 * changes through setters while another reads it has no visibility guarantee from this class.
 */
public class CallRestBizParam {

    private String orderId;

    private String accessId;

    private String account;

    private String bizid;

    private String hash;

    private String requestStr;

    private String content;

    private String token;
    /**
     * Compared and hashed through its own equals and hashCode, so equality of two params here
     * depends on how that type defines equality.
     */
    private Method method;
    private String tenantid;
    private String uid;
    private String contractName;
    private String contractCode;
    private String outTypes;
    private String methodSignature;
    private String inputParamListStr;

    private String nativeContractData;
    private String mykmsKeyId;

    /**
     * BigInteger has no size limit, and equals below compares it by value, so
     * BigInteger.valueOf(7) and new BigInteger("7") count as the same block number.
     */
    private BigInteger blockNumber;

    /**
     * The false initializer holds only until the constructor runs; the constructor assigns
     * whatever it receives. A builder that never had isLocalTransaction called passes null, so a
     * built object carries null here, not false.
     */
    private Boolean isLocalTransaction = false;

    private String secretKey;

    private String applyAccessKey;

    private String applyAccessName;

    /**
     * Boxed Long, so it stays null when unset; equals compares values, so two separate Long
     * objects holding 100 match.
     */
    private Long gas;

    private VMTypeEnum vmTypeEnum;
    private String abi;
    /**
     * These two are primitive, so they can never be null; they default to false both here and in
     * the builder, and hashCode folds them in as 79 for true and 97 for false.
     */
    private boolean useConfidentialDeposit = false;
    private boolean useWtToken = false;
    /**
     * A Boolean with no initializer has three states: null, TRUE and FALSE. equals treats null and
     * FALSE as different.
     */
    private Boolean needAudit;
    /**
     * These two have no access modifier, so code in this package can read and write them directly
     * without the getters and setters.
     */
    String newAccountId;
    String newAccountKmsId;

    /**
     * Nullable like needAudit, with no default in the class or the builder.
     */
    private Boolean withGasHold;
    private String gasAccount;
    /**
     * Public, so any caller can assign them directly; the getter and setter pair below reads and
     * writes the same storage, so both routes see one value.
     */
    public Integer pageNo;
    public Integer pageSize;

    /**
     * Package-private, so only code in this package, the nested builder included, can call it;
     * there is no no-arg constructor, because Java adds none once a constructor is declared. The
     * 35 arguments are positional and many share the type String, so swapping two of them still
     * compiles. build() must pass them in exactly this order.
     */
    CallRestBizParam(String orderId, String accessId, String account, String bizid, String hash, String requestStr,
                     String content, String token, Method method, String tenantid, String uid, String contractName,
                     String contractCode, String outTypes, String methodSignature, String inputParamListStr,
                     String nativeContractData, String mykmsKeyId, BigInteger blockNumber, Boolean isLocalTransaction,
                     String secretKey, String applyAccessKey, String applyAccessName, Long gas,
                     VMTypeEnum vmTypeEnum, String abi, boolean useConfidentialDeposit, boolean useWtToken,
                     Boolean needAudit, String newAccountId, String newAccountKmsId, Boolean withGasHold,
                     String gasAccount, Integer pageNo, Integer pageSize) {
        this.orderId = orderId;
        this.accessId = accessId;
        this.account = account;
        this.bizid = bizid;
        this.hash = hash;
        this.requestStr = requestStr;
        this.content = content;
        this.token = token;
        this.method = method;
        this.tenantid = tenantid;
        this.uid = uid;
        this.contractName = contractName;
        this.contractCode = contractCode;
        this.outTypes = outTypes;
        this.methodSignature = methodSignature;
        this.inputParamListStr = inputParamListStr;
        this.nativeContractData = nativeContractData;
        this.mykmsKeyId = mykmsKeyId;
        this.blockNumber = blockNumber;
        // Overwrites the field initializer unconditionally, which is why a null argument ends up
        // as null rather than false.
        this.isLocalTransaction = isLocalTransaction;
        this.secretKey = secretKey;
        this.applyAccessKey = applyAccessKey;
        this.applyAccessName = applyAccessName;
        this.gas = gas;
        this.vmTypeEnum = vmTypeEnum;
        this.abi = abi;
        // A primitive copy; the builder's own default of false keeps this false when the builder
        // method was never called.
        this.useConfidentialDeposit = useConfidentialDeposit;
        this.useWtToken = useWtToken;
        this.needAudit = needAudit;
        this.newAccountId = newAccountId;
        this.newAccountKmsId = newAccountKmsId;
        this.withGasHold = withGasHold;
        this.gasAccount = gasAccount;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    /**
     * Each call returns a new, independent builder whose object fields start null and whose two
     * primitive flags start false.
     */
    public static CallRestBizParamBuilder builder() {
        return new CallRestBizParamBuilder();
    }

    /**
     * Every getter returns the stored reference unchanged, so an unset field comes back as null;
     * equals, hashCode and toString read fields through these getters rather than directly.
     */
    public String getOrderId() {
        return this.orderId;
    }

    public String getAccessId() {
        return this.accessId;
    }

    public String getAccount() {
        return this.account;
    }

    public String getBizid() {
        return this.bizid;
    }

    public String getHash() {
        return this.hash;
    }

    public String getRequestStr() {
        return this.requestStr;
    }

    public String getContent() {
        return this.content;
    }

    public String getToken() {
        return this.token;
    }

    /**
     * Returns the same Method reference that was passed in; changes made to that object elsewhere
     * show up here.
     */
    public Method getMethod() {
        return this.method;
    }

    public String getTenantid() {
        return this.tenantid;
    }

    public String getUid() {
        return this.uid;
    }

    public String getContractName() {
        return this.contractName;
    }

    public String getContractCode() {
        return this.contractCode;
    }

    public String getOutTypes() {
        return this.outTypes;
    }

    public String getMethodSignature() {
        return this.methodSignature;
    }

    public String getInputParamListStr() {
        return this.inputParamListStr;
    }

    public String getNativeContractData() {
        return this.nativeContractData;
    }

    public String getMykmsKeyId() {
        return this.mykmsKeyId;
    }

    public BigInteger getBlockNumber() {
        return this.blockNumber;
    }

    /**
     * Returns a Boolean that is null for any object built without isLocalTransaction being set;
     * writing if (param.getIsLocalTransaction()) unboxes it and throws NullPointerException in
     * that case.
     */
    public Boolean getIsLocalTransaction() {
        return this.isLocalTransaction;
    }

    public String getSecretKey() {
        return this.secretKey;
    }

    public String getApplyAccessKey() {
        return this.applyAccessKey;
    }

    public String getApplyAccessName() {
        return this.applyAccessName;
    }

    public Long getGas() {
        return this.gas;
    }

    public VMTypeEnum getVmTypeEnum() {
        return this.vmTypeEnum;
    }

    public String getAbi() {
        return this.abi;
    }

    /**
     * Named with the is prefix because the field is a primitive boolean; the result is always true
     * or false, never null.
     */
    public boolean isUseConfidentialDeposit() {
        return this.useConfidentialDeposit;
    }

    public boolean isUseWtToken() {
        return this.useWtToken;
    }

    /**
     * May return null, like getIsLocalTransaction, so unboxing it at the call site needs a null
     * check first.
     */
    public Boolean getNeedAudit() {
        return this.needAudit;
    }

    public String getNewAccountId() {
        return this.newAccountId;
    }

    public String getNewAccountKmsId() {
        return this.newAccountKmsId;
    }

    /**
     * Also nullable; only TRUE passes a Boolean.TRUE.equals test, while null and FALSE both fail
     * it.
     */
    public Boolean getWithGasHold() {
        return this.withGasHold;
    }

    public String getGasAccount() {
        return this.gasAccount;
    }

    /**
     * Gives the same value as reading the public field pageNo directly.
     */
    public Integer getPageNo() {
        return this.pageNo;
    }

    public Integer getPageSize() {
        return this.pageSize;
    }

    /**
     * Setters accept any value, null included, with no checks. Because hashCode depends on every
     * field, changing a field while the object sits in a HashSet or serves as a HashMap key leaves
     * it filed under its old hash.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBizid(String bizid) {
        this.bizid = bizid;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setRequestStr(String requestStr) {
        this.requestStr = requestStr;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public void setTenantid(String tenantid) {
        this.tenantid = tenantid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public void setContractCode(String contractCode) {
        this.contractCode = contractCode;
    }

    public void setOutTypes(String outTypes) {
        this.outTypes = outTypes;
    }

    public void setMethodSignature(String methodSignature) {
        this.methodSignature = methodSignature;
    }

    public void setInputParamListStr(String inputParamListStr) {
        this.inputParamListStr = inputParamListStr;
    }

    public void setNativeContractData(String nativeContractData) {
        this.nativeContractData = nativeContractData;
    }

    public void setMykmsKeyId(String mykmsKeyId) {
        this.mykmsKeyId = mykmsKeyId;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    /**
     * Setting null here is not the same as setting false: equals treats the two as different
     * values, and hashCode gives null 43 while Boolean.FALSE gives its own hash.
     */
    public void setIsLocalTransaction(Boolean isLocalTransaction) {
        this.isLocalTransaction = isLocalTransaction;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setApplyAccessKey(String applyAccessKey) {
        this.applyAccessKey = applyAccessKey;
    }

    public void setApplyAccessName(String applyAccessName) {
        this.applyAccessName = applyAccessName;
    }

    public void setGas(Long gas) {
        this.gas = gas;
    }

    public void setVmTypeEnum(VMTypeEnum vmTypeEnum) {
        this.vmTypeEnum = vmTypeEnum;
    }

    public void setAbi(String abi) {
        this.abi = abi;
    }

    /**
     * Takes a primitive, so passing a null Boolean from the caller fails with NullPointerException
     * during unboxing, before this method runs.
     */
    public void setUseConfidentialDeposit(boolean useConfidentialDeposit) {
        this.useConfidentialDeposit = useConfidentialDeposit;
    }

    public void setUseWtToken(boolean useWtToken) {
        this.useWtToken = useWtToken;
    }

    public void setNeedAudit(Boolean needAudit) {
        this.needAudit = needAudit;
    }

    public void setNewAccountId(String newAccountId) {
        this.newAccountId = newAccountId;
    }

    public void setNewAccountKmsId(String newAccountKmsId) {
        this.newAccountKmsId = newAccountKmsId;
    }

    public void setWithGasHold(Boolean withGasHold) {
        this.withGasHold = withGasHold;
    }

    public void setGasAccount(String gasAccount) {
        this.gasAccount = gasAccount;
    }

    /**
     * Has the same effect as assigning the public field pageNo directly.
     */
    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Compares all 35 fields in declaration order and returns false at the first mismatch. Object
     * fields match when both are null or when equals holds; the two primitive flags match by ==.
     */
    @Override
    public boolean equals(Object o) {
        // Shortcut: an object always equals itself, so the field walk is skipped for identical
        // references.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false here without any further
        // check.
        if (!(o instanceof CallRestBizParam)) return false;
        final CallRestBizParam other = (CallRestBizParam) o;
        // Asks the other object whether it accepts this one. A subclass that overrides canEqual
        // can then refuse a plain CallRestBizParam, so a.equals(b) and b.equals(a) still agree.
        if (!other.canEqual((Object) this)) return false;
        final Object this$orderId = this.getOrderId();
        final Object other$orderId = other.getOrderId();
        // Null-safe match repeated for every object field: null equals only null, and otherwise
        // the field's own equals decides, so a null orderId against "A" returns false.
        if (this$orderId == null ? other$orderId != null : !this$orderId.equals(other$orderId)) return false;
        final Object this$accessId = this.getAccessId();
        final Object other$accessId = other.getAccessId();
        if (this$accessId == null ? other$accessId != null : !this$accessId.equals(other$accessId)) return false;
        final Object this$account = this.getAccount();
        final Object other$account = other.getAccount();
        if (this$account == null ? other$account != null : !this$account.equals(other$account)) return false;
        final Object this$bizid = this.getBizid();
        final Object other$bizid = other.getBizid();
        if (this$bizid == null ? other$bizid != null : !this$bizid.equals(other$bizid)) return false;
        final Object this$hash = this.getHash();
        final Object other$hash = other.getHash();
        if (this$hash == null ? other$hash != null : !this$hash.equals(other$hash)) return false;
        final Object this$requestStr = this.getRequestStr();
        final Object other$requestStr = other.getRequestStr();
        if (this$requestStr == null ? other$requestStr != null : !this$requestStr.equals(other$requestStr))
            return false;
        final Object this$content = this.getContent();
        final Object other$content = other.getContent();
        if (this$content == null ? other$content != null : !this$content.equals(other$content)) return false;
        final Object this$token = this.getToken();
        final Object other$token = other.getToken();
        if (this$token == null ? other$token != null : !this$token.equals(other$token)) return false;
        final Object this$method = this.getMethod();
        final Object other$method = other.getMethod();
        if (this$method == null ? other$method != null : !this$method.equals(other$method)) return false;
        final Object this$tenantid = this.getTenantid();
        final Object other$tenantid = other.getTenantid();
        if (this$tenantid == null ? other$tenantid != null : !this$tenantid.equals(other$tenantid)) return false;
        final Object this$uid = this.getUid();
        final Object other$uid = other.getUid();
        if (this$uid == null ? other$uid != null : !this$uid.equals(other$uid)) return false;
        final Object this$contractName = this.getContractName();
        final Object other$contractName = other.getContractName();
        if (this$contractName == null ? other$contractName != null : !this$contractName.equals(other$contractName))
            return false;
        final Object this$contractCode = this.getContractCode();
        final Object other$contractCode = other.getContractCode();
        if (this$contractCode == null ? other$contractCode != null : !this$contractCode.equals(other$contractCode))
            return false;
        final Object this$outTypes = this.getOutTypes();
        final Object other$outTypes = other.getOutTypes();
        if (this$outTypes == null ? other$outTypes != null : !this$outTypes.equals(other$outTypes)) return false;
        final Object this$methodSignature = this.getMethodSignature();
        final Object other$methodSignature = other.getMethodSignature();
        if (this$methodSignature == null ? other$methodSignature != null : !this$methodSignature.equals(other$methodSignature))
            return false;
        final Object this$inputParamListStr = this.getInputParamListStr();
        final Object other$inputParamListStr = other.getInputParamListStr();
        if (this$inputParamListStr == null ? other$inputParamListStr != null : !this$inputParamListStr.equals(other$inputParamListStr))
            return false;
        final Object this$nativeContractData = this.getNativeContractData();
        final Object other$nativeContractData = other.getNativeContractData();
        if (this$nativeContractData == null ? other$nativeContractData != null : !this$nativeContractData.equals(other$nativeContractData))
            return false;
        final Object this$mykmsKeyId = this.getMykmsKeyId();
        final Object other$mykmsKeyId = other.getMykmsKeyId();
        if (this$mykmsKeyId == null ? other$mykmsKeyId != null : !this$mykmsKeyId.equals(other$mykmsKeyId))
            return false;
        // BigInteger.equals compares by value, so blocks held as separate objects with the same
        // number still match.
        final Object this$blockNumber = this.getBlockNumber();
        final Object other$blockNumber = other.getBlockNumber();
        if (this$blockNumber == null ? other$blockNumber != null : !this$blockNumber.equals(other$blockNumber))
            return false;
        final Object this$isLocalTransaction = this.getIsLocalTransaction();
        final Object other$isLocalTransaction = other.getIsLocalTransaction();
        // Example: one object built without setting the flag (null) against one with
        // setIsLocalTransaction(false): this$isLocalTransaction is null and
        // other$isLocalTransaction is not, so equals returns false.
        if (this$isLocalTransaction == null ? other$isLocalTransaction != null : !this$isLocalTransaction.equals(other$isLocalTransaction))
            return false;
        final Object this$secretKey = this.getSecretKey();
        final Object other$secretKey = other.getSecretKey();
        if (this$secretKey == null ? other$secretKey != null : !this$secretKey.equals(other$secretKey))
            return false;
        final Object this$applyAccessKey = this.getApplyAccessKey();
        final Object other$applyAccessKey = other.getApplyAccessKey();
        if (this$applyAccessKey == null ? other$applyAccessKey != null : !this$applyAccessKey.equals(other$applyAccessKey))
            return false;
        final Object this$applyAccessName = this.getApplyAccessName();
        final Object other$applyAccessName = other.getApplyAccessName();
        if (this$applyAccessName == null ? other$applyAccessName != null : !this$applyAccessName.equals(other$applyAccessName))
            return false;
        final Object this$gas = this.getGas();
        final Object other$gas = other.getGas();
        if (this$gas == null ? other$gas != null : !this$gas.equals(other$gas)) return false;
        final Object this$vmTypeEnum = this.getVmTypeEnum();
        final Object other$vmTypeEnum = other.getVmTypeEnum();
        if (this$vmTypeEnum == null ? other$vmTypeEnum != null : !this$vmTypeEnum.equals(other$vmTypeEnum))
            return false;
        final Object this$abi = this.getAbi();
        final Object other$abi = other.getAbi();
        if (this$abi == null ? other$abi != null : !this$abi.equals(other$abi)) return false;
        // Primitive flags need no null handling and are compared with != directly.
        if (this.isUseConfidentialDeposit() != other.isUseConfidentialDeposit()) return false;
        if (this.isUseWtToken() != other.isUseWtToken()) return false;
        final Object this$needAudit = this.getNeedAudit();
        final Object other$needAudit = other.getNeedAudit();
        if (this$needAudit == null ? other$needAudit != null : !this$needAudit.equals(other$needAudit))
            return false;
        final Object this$newAccountId = this.getNewAccountId();
        final Object other$newAccountId = other.getNewAccountId();
        if (this$newAccountId == null ? other$newAccountId != null : !this$newAccountId.equals(other$newAccountId))
            return false;
        final Object this$newAccountKmsId = this.getNewAccountKmsId();
        final Object other$newAccountKmsId = other.getNewAccountKmsId();
        if (this$newAccountKmsId == null ? other$newAccountKmsId != null : !this$newAccountKmsId.equals(other$newAccountKmsId))
            return false;
        final Object this$withGasHold = this.getWithGasHold();
        final Object other$withGasHold = other.getWithGasHold();
        if (this$withGasHold == null ? other$withGasHold != null : !this$withGasHold.equals(other$withGasHold))
            return false;
        final Object this$gasAccount = this.getGasAccount();
        final Object other$gasAccount = other.getGasAccount();
        if (this$gasAccount == null ? other$gasAccount != null : !this$gasAccount.equals(other$gasAccount))
            return false;
        final Object this$pageNo = this.getPageNo();
        final Object other$pageNo = other.getPageNo();
        if (this$pageNo == null ? other$pageNo != null : !this$pageNo.equals(other$pageNo)) return false;
        final Object this$pageSize = this.getPageSize();
        final Object other$pageSize = other.getPageSize();
        if (this$pageSize == null ? other$pageSize != null : !this$pageSize.equals(other$pageSize)) return false;
        // Reached only when all 35 fields matched.
        return true;
    }

    /**
     * Returns true for this class and any subclass. A subclass that adds fields can override it to
     * require its own type, which makes a plain instance and a subclass instance unequal in both
     * directions.
     */
    protected boolean canEqual(Object other) {
        return other instanceof CallRestBizParam;
    }

    /**
     * Combines the same 35 fields that equals checks, in the same order, so two equal objects
     * always produce the same hash.
     */
    @Override
    public int hashCode() {
        // Each step multiplies the running result by 59 and then adds the next field's hash.
        final int PRIME = 59;
        int result = 1;
        final Object $orderId = this.getOrderId();
        // A null field adds 43. Example: with orderId and accessId both null, the result goes
        // 1*59+43 = 102, then 102*59+43 = 6061.
        result = result * PRIME + ($orderId == null ? 43 : $orderId.hashCode());
        final Object $accessId = this.getAccessId();
        result = result * PRIME + ($accessId == null ? 43 : $accessId.hashCode());
        final Object $account = this.getAccount();
        result = result * PRIME + ($account == null ? 43 : $account.hashCode());
        final Object $bizid = this.getBizid();
        result = result * PRIME + ($bizid == null ? 43 : $bizid.hashCode());
        final Object $hash = this.getHash();
        result = result * PRIME + ($hash == null ? 43 : $hash.hashCode());
        final Object $requestStr = this.getRequestStr();
        result = result * PRIME + ($requestStr == null ? 43 : $requestStr.hashCode());
        final Object $content = this.getContent();
        result = result * PRIME + ($content == null ? 43 : $content.hashCode());
        final Object $token = this.getToken();
        result = result * PRIME + ($token == null ? 43 : $token.hashCode());
        final Object $method = this.getMethod();
        result = result * PRIME + ($method == null ? 43 : $method.hashCode());
        final Object $tenantid = this.getTenantid();
        result = result * PRIME + ($tenantid == null ? 43 : $tenantid.hashCode());
        final Object $uid = this.getUid();
        result = result * PRIME + ($uid == null ? 43 : $uid.hashCode());
        final Object $contractName = this.getContractName();
        result = result * PRIME + ($contractName == null ? 43 : $contractName.hashCode());
        final Object $contractCode = this.getContractCode();
        result = result * PRIME + ($contractCode == null ? 43 : $contractCode.hashCode());
        final Object $outTypes = this.getOutTypes();
        result = result * PRIME + ($outTypes == null ? 43 : $outTypes.hashCode());
        final Object $methodSignature = this.getMethodSignature();
        result = result * PRIME + ($methodSignature == null ? 43 : $methodSignature.hashCode());
        final Object $inputParamListStr = this.getInputParamListStr();
        result = result * PRIME + ($inputParamListStr == null ? 43 : $inputParamListStr.hashCode());
        final Object $nativeContractData = this.getNativeContractData();
        result = result * PRIME + ($nativeContractData == null ? 43 : $nativeContractData.hashCode());
        final Object $mykmsKeyId = this.getMykmsKeyId();
        result = result * PRIME + ($mykmsKeyId == null ? 43 : $mykmsKeyId.hashCode());
        final Object $blockNumber = this.getBlockNumber();
        result = result * PRIME + ($blockNumber == null ? 43 : $blockNumber.hashCode());
        final Object $isLocalTransaction = this.getIsLocalTransaction();
        result = result * PRIME + ($isLocalTransaction == null ? 43 : $isLocalTransaction.hashCode());
        final Object $secretKey = this.getSecretKey();
        result = result * PRIME + ($secretKey == null ? 43 : $secretKey.hashCode());
        final Object $applyAccessKey = this.getApplyAccessKey();
        result = result * PRIME + ($applyAccessKey == null ? 43 : $applyAccessKey.hashCode());
        final Object $applyAccessName = this.getApplyAccessName();
        result = result * PRIME + ($applyAccessName == null ? 43 : $applyAccessName.hashCode());
        final Object $gas = this.getGas();
        result = result * PRIME + ($gas == null ? 43 : $gas.hashCode());
        final Object $vmTypeEnum = this.getVmTypeEnum();
        result = result * PRIME + ($vmTypeEnum == null ? 43 : $vmTypeEnum.hashCode());
        final Object $abi = this.getAbi();
        result = result * PRIME + ($abi == null ? 43 : $abi.hashCode());
        // Booleans add fixed constants, 79 for true and 97 for false, so flipping one flag changes
        // the hash.
        result = result * PRIME + (this.isUseConfidentialDeposit() ? 79 : 97);
        result = result * PRIME + (this.isUseWtToken() ? 79 : 97);
        final Object $needAudit = this.getNeedAudit();
        result = result * PRIME + ($needAudit == null ? 43 : $needAudit.hashCode());
        final Object $newAccountId = this.getNewAccountId();
        result = result * PRIME + ($newAccountId == null ? 43 : $newAccountId.hashCode());
        final Object $newAccountKmsId = this.getNewAccountKmsId();
        result = result * PRIME + ($newAccountKmsId == null ? 43 : $newAccountKmsId.hashCode());
        final Object $withGasHold = this.getWithGasHold();
        result = result * PRIME + ($withGasHold == null ? 43 : $withGasHold.hashCode());
        final Object $gasAccount = this.getGasAccount();
        result = result * PRIME + ($gasAccount == null ? 43 : $gasAccount.hashCode());
        final Object $pageNo = this.getPageNo();
        result = result * PRIME + ($pageNo == null ? 43 : $pageNo.hashCode());
        final Object $pageSize = this.getPageSize();
        result = result * PRIME + ($pageSize == null ? 43 : $pageSize.hashCode());
        // int arithmetic wraps silently on overflow, which any multiply-and-add chain of 35 steps
        // may hit; the result is only a hash, and a negative value is normal.
        return result;
    }

    /**
     * Concatenates every field in declaration order through the getters, so a field overridden in
     * a subclass is printed as overridden; null fields print as the text null.
     */
    public String toString() {
        return "CallRestBizParam(orderId=" + this.getOrderId() + ", accessId=" + this.getAccessId() + ", account=" + this.getAccount() + ", bizid=" + this.getBizid() + ", hash=" + this.getHash() + ", requestStr=" + this.getRequestStr() + ", content=" + this.getContent() + ", token=" + this.getToken() + ", method=" + this.getMethod() + ", tenantid=" + this.getTenantid() + ", uid=" + this.getUid() + ", contractName=" + this.getContractName() + ", contractCode=" + this.getContractCode() + ", outTypes=" + this.getOutTypes() + ", methodSignature=" + this.getMethodSignature() + ", inputParamListStr=" + this.getInputParamListStr() + ", nativeContractData=" + this.getNativeContractData() + ", mykmsKeyId=" + this.getMykmsKeyId() + ", blockNumber=" + this.getBlockNumber() + ", isLocalTransaction=" + this.getIsLocalTransaction() + ", secretKey=" + this.getSecretKey() + ", applyAccessKey=" + this.getApplyAccessKey() + ", applyAccessName=" + this.getApplyAccessName() + ", gas=" + this.getGas() + ", vmTypeEnum=" + this.getVmTypeEnum() + ", abi=" + this.getAbi() + ", useConfidentialDeposit=" + this.isUseConfidentialDeposit() + ", useWtToken=" + this.isUseWtToken() + ", needAudit=" + this.getNeedAudit() + ", newAccountId=" + this.getNewAccountId() + ", newAccountKmsId=" + this.getNewAccountKmsId() + ", withGasHold=" + this.getWithGasHold() + ", gasAccount=" + this.getGasAccount() + ", pageNo=" + this.getPageNo() + ", pageSize=" + this.getPageSize() + ")";
    }

    /**
     * Mirrors the outer fields one to one but sets no initial values, so every object field starts
     * null and the two primitive flags start false.
     */
    public static class CallRestBizParamBuilder {
        private String orderId;
        private String accessId;
        private String account;
        private String bizid;
        private String hash;
        private String requestStr;
        private String content;
        private String token;
        private Method method;
        private String tenantid;
        private String uid;
        private String contractName;
        private String contractCode;
        private String outTypes;
        private String methodSignature;
        private String inputParamListStr;
        private String nativeContractData;
        private String mykmsKeyId;
        private BigInteger blockNumber;
        /**
         * Unlike the outer field, this one has no initializer; it stays null unless
         * isLocalTransaction(...) is called, and build() passes that null on.
         */
        private Boolean isLocalTransaction;
        private String secretKey;
        private String applyAccessKey;
        private String applyAccessName;
        private Long gas;
        private VMTypeEnum vmTypeEnum;
        private String abi;
        /**
         * Primitive, so it defaults to false; together with useWtToken these are the only fields
         * that can't reach the constructor as null.
         */
        private boolean useConfidentialDeposit;
        private boolean useWtToken;
        private Boolean needAudit;
        private String newAccountId;
        private String newAccountKmsId;
        private Boolean withGasHold;
        private String gasAccount;
        private Integer pageNo;
        private Integer pageSize;

        /**
         * Package-private, so code outside this package gets a builder only through
         * CallRestBizParam.builder().
         */
        CallRestBizParamBuilder() {
        }

        /**
         * Each builder method stores its argument and returns the same builder for chaining;
         * calling one twice keeps only the last value.
         */
        public CallRestBizParamBuilder orderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public CallRestBizParamBuilder accessId(String accessId) {
            this.accessId = accessId;
            return this;
        }

        public CallRestBizParamBuilder account(String account) {
            this.account = account;
            return this;
        }

        public CallRestBizParamBuilder bizid(String bizid) {
            this.bizid = bizid;
            return this;
        }

        public CallRestBizParamBuilder hash(String hash) {
            this.hash = hash;
            return this;
        }

        public CallRestBizParamBuilder requestStr(String requestStr) {
            this.requestStr = requestStr;
            return this;
        }

        public CallRestBizParamBuilder content(String content) {
            this.content = content;
            return this;
        }

        public CallRestBizParamBuilder token(String token) {
            this.token = token;
            return this;
        }

        public CallRestBizParamBuilder method(Method method) {
            this.method = method;
            return this;
        }

        public CallRestBizParamBuilder tenantid(String tenantid) {
            this.tenantid = tenantid;
            return this;
        }

        public CallRestBizParamBuilder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public CallRestBizParamBuilder contractName(String contractName) {
            this.contractName = contractName;
            return this;
        }

        public CallRestBizParamBuilder contractCode(String contractCode) {
            this.contractCode = contractCode;
            return this;
        }

        public CallRestBizParamBuilder outTypes(String outTypes) {
            this.outTypes = outTypes;
            return this;
        }

        public CallRestBizParamBuilder methodSignature(String methodSignature) {
            this.methodSignature = methodSignature;
            return this;
        }

        public CallRestBizParamBuilder inputParamListStr(String inputParamListStr) {
            this.inputParamListStr = inputParamListStr;
            return this;
        }

        public CallRestBizParamBuilder nativeContractData(String nativeContractData) {
            this.nativeContractData = nativeContractData;
            return this;
        }

        public CallRestBizParamBuilder mykmsKeyId(String mykmsKeyId) {
            this.mykmsKeyId = mykmsKeyId;
            return this;
        }

        public CallRestBizParamBuilder blockNumber(BigInteger blockNumber) {
            this.blockNumber = blockNumber;
            return this;
        }

        /**
         * Passing null here is allowed and gives the same result as never calling it.
         */
        public CallRestBizParamBuilder isLocalTransaction(Boolean isLocalTransaction) {
            this.isLocalTransaction = isLocalTransaction;
            return this;
        }

        public CallRestBizParamBuilder secretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        public CallRestBizParamBuilder applyAccessKey(String applyAccessKey) {
            this.applyAccessKey = applyAccessKey;
            return this;
        }

        public CallRestBizParamBuilder applyAccessName(String applyAccessName) {
            this.applyAccessName = applyAccessName;
            return this;
        }

        public CallRestBizParamBuilder gas(Long gas) {
            this.gas = gas;
            return this;
        }

        public CallRestBizParamBuilder vmTypeEnum(VMTypeEnum vmTypeEnum) {
            this.vmTypeEnum = vmTypeEnum;
            return this;
        }

        public CallRestBizParamBuilder abi(String abi) {
            this.abi = abi;
            return this;
        }

        public CallRestBizParamBuilder useConfidentialDeposit(boolean useConfidentialDeposit) {
            this.useConfidentialDeposit = useConfidentialDeposit;
            return this;
        }

        public CallRestBizParamBuilder useWtToken(boolean useWtToken) {
            this.useWtToken = useWtToken;
            return this;
        }

        public CallRestBizParamBuilder needAudit(Boolean needAudit) {
            this.needAudit = needAudit;
            return this;
        }

        public CallRestBizParamBuilder newAccountId(String newAccountId) {
            this.newAccountId = newAccountId;
            return this;
        }

        public CallRestBizParamBuilder newAccountKmsId(String newAccountKmsId) {
            this.newAccountKmsId = newAccountKmsId;
            return this;
        }

        public CallRestBizParamBuilder withGasHold(Boolean withGasHold) {
            this.withGasHold = withGasHold;
            return this;
        }

        public CallRestBizParamBuilder gasAccount(String gasAccount) {
            this.gasAccount = gasAccount;
            return this;
        }

        public CallRestBizParamBuilder pageNo(Integer pageNo) {
            this.pageNo = pageNo;
            return this;
        }

        public CallRestBizParamBuilder pageSize(Integer pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /**
         * Creates a new object on every call, so one builder can produce several equal but
         * separate instances. The builder's current values go in as arguments, so later builder
         * calls don't change objects already built. The argument order must match the
         * constructor's parameter order field for field.
         */
        public CallRestBizParam build() {
            return new CallRestBizParam(orderId, accessId, account, bizid, hash, requestStr, content, token, method, tenantid, uid, contractName, contractCode, outTypes, methodSignature, inputParamListStr, nativeContractData, mykmsKeyId, blockNumber, isLocalTransaction, secretKey, applyAccessKey, applyAccessName, gas, vmTypeEnum, abi, useConfidentialDeposit, useWtToken, needAudit, newAccountId, newAccountKmsId, withGasHold, gasAccount, pageNo, pageSize);
        }

        /**
         * Reads the builder's own fields directly rather than through getters, and prints them in
         * the same order as the outer toString.
         */
        public String toString() {
            return "CallRestBizParam.CallRestBizParamBuilder(orderId=" + this.orderId + ", accessId=" + this.accessId + ", account=" + this.account + ", bizid=" + this.bizid + ", hash=" + this.hash + ", requestStr=" + this.requestStr + ", content=" + this.content + ", token=" + this.token + ", method=" + this.method + ", tenantid=" + this.tenantid + ", uid=" + this.uid + ", contractName=" + this.contractName + ", contractCode=" + this.contractCode + ", outTypes=" + this.outTypes + ", methodSignature=" + this.methodSignature + ", inputParamListStr=" + this.inputParamListStr + ", nativeContractData=" + this.nativeContractData + ", mykmsKeyId=" + this.mykmsKeyId + ", blockNumber=" + this.blockNumber + ", isLocalTransaction=" + this.isLocalTransaction + ", secretKey=" + this.secretKey + ", applyAccessKey=" + this.applyAccessKey + ", applyAccessName=" + this.applyAccessName + ", gas=" + this.gas + ", vmTypeEnum=" + this.vmTypeEnum + ", abi=" + this.abi + ", useConfidentialDeposit=" + this.useConfidentialDeposit + ", useWtToken=" + this.useWtToken + ", needAudit=" + this.needAudit + ", newAccountId=" + this.newAccountId + ", newAccountKmsId=" + this.newAccountKmsId + ", withGasHold=" + this.withGasHold + ", gasAccount=" + this.gasAccount + ", pageNo=" + this.pageNo + ", pageSize=" + this.pageSize + ")";
        }
    }
}
