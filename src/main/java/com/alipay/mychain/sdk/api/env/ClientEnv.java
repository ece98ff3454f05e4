/*
 * Bundles the option objects a chain client is built from, together with a logger and a few flags.
 * Each option field starts as a fresh default object, so a new instance works without setting
 * them. The static factories create an instance and fill only the parts one connection style
 * needs: btn through a ready client, btn through a BtnOption, direct addresses with a signer, or
 * direct addresses with KMS. Nothing is validated here; later setter calls simply replace whatever
 * a factory stored.
 */
package com.alipay.mychain.sdk.api.env;

import com.alipay.mychain.sdk.api.logging.AbstractLoggerFactory;
import com.alipay.mychain.sdk.api.logging.ILogger;
import com.antchain.unionsdk.btn.api.BtnClient;

import java.net.InetSocketAddress;
import java.util.List;

public class ClientEnv {

    /**
     * 签名者设置
     */
    private SignerOption signerOption = new SignerOption();

    /**
     * ssl证书设置
     */
    private ISslOption sslOption = new SslOption();

    /**
     * 网络设置
     */
    private NetworkOption networkOption = new NetworkOption();

    /**
     * 请求系统设置
     */
    private RequestOption requestOption = new RequestOption();

    /**
     * zoro设置
     */
    private ZoroOption zoroOption = new ZoroOption();

    /**
     * Digest设置
     */
    private DigestOption digestOption = new DigestOption();

    /**
     * 日志记录器
     */
    private ILogger logger = AbstractLoggerFactory.getInstance("MychainClient");

    /**
     * 是否需要隐私
     */
    private Boolean needPrivacy = false;

    /**
     * 灰度设置
     */
    private GrayscaleOption grayscaleOption = new GrayscaleOption();

    private MetricsOption metricsOption = new MetricsOption();

    /**
     * This instance is separate from the ChainIdOption held inside NetworkOption. The factories
     * set neither, so both keep the no-arg default with the explicit-id flag false.
     */
    private ChainIdOption chainIdOption = new ChainIdOption();

    private KMSOption kmsOption = new KMSOption();

    /**
     * Only the buildWithBtn factories or setUseBtn turn this on; the build factories leave it
     * false.
     */
    private boolean useBtn = false;

    private BtnOption btnOption = new BtnOption();

    /**
     * Has no initializer, so it is null until set; of the factories, only the BtnClient overload
     * of buildWithBtn fills it.
     */
    private BtnClient btnClient;
    /**
     * 是否加载zk库，默认为true
     */
    private Boolean loadZkLib = true;

    /**
     * 构建包含btnClient的环境配置
     * @param btnClient btn客户端
     * @param signerOption 签名者设置
     * @return ClientEnv
     */
    public static ClientEnv buildWithBtn(BtnClient btnClient, SignerOption signerOption){
        // Switches useBtn on and stores the supplied client. btnOption stays the default empty
        // BtnOption, and every other option keeps its default.
        ClientEnv clientEnv = new ClientEnv();
        clientEnv.setUseBtn(true);
        clientEnv.setBtnClient(btnClient);
        clientEnv.setSignerOption(signerOption);
        return clientEnv;
    }

    /**
     * 构建包含btnOption的环境配置
     * @param btnOption btn设置
     * @param signerOption 签名者设置
     * @return ClientEnv
     */
    public static ClientEnv buildWithBtn(BtnOption btnOption, SignerOption signerOption){
        // Same as the client variant but stores the BtnOption and leaves btnClient null.
        ClientEnv clientEnv = new ClientEnv();
        clientEnv.setUseBtn(true);
        clientEnv.setBtnOption(btnOption);
        clientEnv.setSignerOption(signerOption);
        return clientEnv;
    }

    public static ClientEnv build(List<InetSocketAddress> inetSocketAddressList, ISslOption sslOption, SignerOption signerOption){
        // A fresh NetworkOption replaces the default one, so only its address list differs from
        // its defaults. The env's own ChainIdOption, RequestOption and other options keep their
        // defaults.
        ClientEnv clientEnv = new ClientEnv();
        NetworkOption networkOption = new NetworkOption();
        networkOption.setSocketAddressList(inetSocketAddressList);

        clientEnv.setNetworkOption(networkOption);
        clientEnv.setSignerOption(signerOption);
        clientEnv.setSslOption(sslOption);
        return clientEnv;
    }

    /**
     * Instead of taking a signer, this variant turns KMS on in the default KMSOption created at
     * construction. signerOption keeps its default SignerOption.
     */
    public static ClientEnv build(List<InetSocketAddress> inetSocketAddressList, ISslOption sslOption){
        ClientEnv clientEnv = new ClientEnv();
        NetworkOption networkOption = new NetworkOption();
        networkOption.setSocketAddressList(inetSocketAddressList);
        clientEnv.setNetworkOption(networkOption);
        clientEnv.getKmsOption().setKmsEnabled(true);
        clientEnv.setSslOption(sslOption);
        return clientEnv;
    }

    public SignerOption getSignerOption() {
        return signerOption;
    }

    public void setSignerOption(SignerOption signerOption) {
        this.signerOption = signerOption;
    }

    public ISslOption getSslOption() {
        return sslOption;
    }

    public void setSslOption(ISslOption sslOption) {
        this.sslOption = sslOption;
    }

    /**
     * The returned option's socket address list is null unless set, for example by a build
     * factory.
     */
    public NetworkOption getNetworkOption() {
        return networkOption;
    }

    public void setNetworkOption(NetworkOption networkOption) {
        this.networkOption = networkOption;
    }

    public RequestOption getRequestOption() {
        return requestOption;
    }

    public void setRequestOption(RequestOption requestOption) {
        this.requestOption = requestOption;
    }

    /**
     * Returns the wrapper as stored: false by default, and null if null was set.
     */
    public Boolean getNeedPrivacy() {
        return needPrivacy;
    }

    public void setNeedPrivacy(Boolean needPrivacy) {
        this.needPrivacy = needPrivacy;
    }

    public ZoroOption getZoroOption() {
        return zoroOption;
    }

    public void setZoroOption(ZoroOption zoroOption) {
        this.zoroOption = zoroOption;
    }

    public DigestOption getDigestOption() {
        return digestOption;
    }

    public void setDigestOption(DigestOption digestOption) {
        this.digestOption = digestOption;
    }

    /**
     * The default logger is obtained from AbstractLoggerFactory under the name MychainClient each
     * time an instance is created, unless setLogger replaces it.
     */
    public ILogger getLogger() {
        return logger;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public GrayscaleOption getGrayscaleOption() {
        return grayscaleOption;
    }

    public void setGrayscaleOption(GrayscaleOption grayscaleOption) {
        this.grayscaleOption = grayscaleOption;
    }

    public MetricsOption getMetricsOption() {
        return metricsOption;
    }

    public void setMetricsOption(MetricsOption metricsOption) {
        this.metricsOption = metricsOption;
    }

    public ChainIdOption getChainIdOption() {
        return chainIdOption;
    }

    public void setChainIdOption(ChainIdOption chainIdOption) {
        this.chainIdOption = chainIdOption;
    }

    public KMSOption getKmsOption() {
        return kmsOption;
    }

    public void setKmsOption(KMSOption kmsOption) {
        this.kmsOption = kmsOption;
    }

    /**
     * Returns the Boolean as stored: true by default, or null if null was set. Unboxing a null to
     * boolean throws NullPointerException.
     */
    public Boolean isLoadZkLib() {
        return loadZkLib;
    }

    public void setLoadZkLib(Boolean loadZkLib) {
        this.loadZkLib = loadZkLib;
    }

    public boolean isUseBtn() {
        return useBtn;
    }

    public void setUseBtn(boolean useBtn) {
        this.useBtn = useBtn;
    }

    public BtnOption getBtnOption() {
        return btnOption;
    }

    public void setBtnOption(BtnOption btnOption) {
        this.btnOption = btnOption;
    }

    /**
     * Null unless set directly or through the BtnClient overload of buildWithBtn.
     */
    public BtnClient getBtnClient() {
        return btnClient;
    }

    public void setBtnClient(BtnClient btnClient) {
        this.btnClient = btnClient;
    }
}
