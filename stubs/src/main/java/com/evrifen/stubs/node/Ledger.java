/*
 * STAND-IN: part of the chain node stand-in. A real chain node can't be had here, so
 * ChainNodeStub stands in for one; this class is its in-memory ledger.
 */
package com.evrifen.stubs.node;

import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.bloom.BloomFilter;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.MyCrypto;
import com.alipay.mychain.sdk.crypto.envelope.EccK1EnvelopeSGX;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.domain.account.AccountStatus;
import com.alipay.mychain.sdk.domain.account.AuthMap;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.block.Block;
import com.alipay.mychain.sdk.domain.block.BlockBody;
import com.alipay.mychain.sdk.domain.block.BlockHeader;
import com.alipay.mychain.sdk.domain.consensus.ConsensusAlgorithmType;
import com.alipay.mychain.sdk.domain.consensus.pbft.PbftConsensusProofInfo;
import com.alipay.mychain.sdk.domain.consensus.pbft.PbftSignatureInfo;
import com.alipay.mychain.sdk.domain.contract.Contract;
import com.alipay.mychain.sdk.domain.spv.BlockProofInfo;
import com.alipay.mychain.sdk.domain.transaction.LogEntry;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.Message;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.network.MessageCodec;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.trie.MerkleTree;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.abi.datatype.Utf8String;
import com.alipay.mychain.sdk.vm.wasm.MyWasmTypeDecoder;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chain node stand-in's in-memory ledger: accounts and contracts, one block per transaction
 * and the receipts.
 * <ul>
 *     <li>A transaction is checked before it runs: its hash must be the hash of its fields (under
 *     the chain's hash: HashFactory's current type), it must not be on chain already, and its
 *     signatures must be the sender's: keys of the sender's auth map whose weights add up to
 *     {@link #SIGN_THRESHOLD} (the recover key for a pre-reset or reset of the public key). A
 *     transaction that fails these checks is refused and never reaches a block.</li>
 *     <li>A checked transaction runs against a copy of the accounts it touches; only a successful
 *     run is written back. Either way it goes into a block of its own with its receipt, whose
 *     result is 0 or one of the failure codes below.</li>
 *     <li>Contracts are not executed (no contract VM is rebuilt): deploying stores the code, and
 *     a call's output is its own argument data (the ABI-encoded arguments after the method id for
 *     EVM and WASM, the whole data otherwise).</li>
 *     <li>Each block header is hash-chained to its parent (BlockHeader.calcHash) and the block
 *     carries a PBFT consensus proof signed by every consensus node key.</li>
 *     <li>Every receipt of a successful transaction holds one log whose topic is the
 *     transaction's built-in topic name (EventService.getTOPICS()).</li>
 *     <li>Transactions from a black-listed sender are refused.</li>
 *     <li>Groups: creating one draws a random 32-byte group private key; the group id is the first
 *     20 bytes of its hash ({@link #groupIdOf(byte[])}). Creating and joining a group are put on
 *     chain as node-made deposit transactions of the sender (unsigned, data [group id, anonymous
 *     public key]); the receipt output of a creation is the group id. A deposit envelope
 *     (TX_DEPOSIT_ENVELOP) comes from an anonymous identity and is taken when it and the
 *     transaction in its data are signed by a member key of its group.</li>
 *     <li>A confidential transaction (TX_ENCRYPTION_ENVELOPE) carries an EccK1EnvelopeSGX envelope
 *     sealed to the TEE key; the stand-in opens it and runs the
 *     transaction inside (its RLP, or the RLP of a transaction request) in place of the outer one.
 *     The inner transaction must be the sender's, checked like any other. An envelope that can't be
 *     opened fails with TEE_CODE_DECRYPTION_FAILURE as the receipt result.</li>
 * </ul>
 * Thread-safe: every method is synchronized; stored accounts and blocks are never changed once
 * stored (a change stores a new copy), so callers may read what they get.
 */
public class Ledger {

    /**
     * Sum of auth map weights a transaction's signatures must reach.
     */
    public static final int SIGN_THRESHOLD = 100;

    /** Receipt result: an account the transaction names does not exist. */
    public static final long ACCOUNT_NOT_EXIST = 101;
    /** Receipt result: the account or contract to create exists already. */
    public static final long ACCOUNT_ALREADY_EXIST = 123;
    /** Receipt result: the sender's (or redeemed account's) balance is too small. */
    public static final long BALANCE_NOT_ENOUGH = 103;
    /** Receipt result: the sender is frozen. */
    public static final long ACCOUNT_FROZEN = 104;
    /** Receipt result: the contract does not exist. */
    public static final long CONTRACT_NOT_EXIST = 105;
    /** Receipt result: the contract is frozen. */
    public static final long CONTRACT_FROZEN = 106;
    /** Receipt result: the transaction data can't be read. */
    public static final long INVALID_TX_DATA = 107;
    /** Receipt result: the account is not in the state the transaction needs. */
    public static final long ACCOUNT_STATUS_ERROR = 108;
    /** Receipt result: the new auth map would leave the account without enough key weight. */
    public static final long INVALID_AUTH_MAP = 109;
    /** Receipt result: the stand-in does not run this transaction type. */
    public static final long NOT_SUPPORTED = 110;
    /** Receipt result: the group does not exist. */
    public static final long GROUP_NOT_EXIST = 111;
    /** Receipt result: the group private key is not the group's. */
    public static final long INVALID_GROUP_KEY = 112;
    /** Receipt result: the confidential envelope can't be opened with the TEE key. */
    public static final long TEE_DECRYPTION_FAILURE = ErrorCode.TEE_CODE_DECRYPTION_FAILURE.getErrorCode();

    private static final long BASE_GAS = 21000;
    private static final int EVM_METHOD_ID_LENGTH = 4;
    private static final int EVM_WORD = 32;
    private static final Map<TransactionType, String> TOPICS = topics();

    private final Map<Identity, Account> accounts = new HashMap<Identity, Account>();
    private final List<Block> blocks = new ArrayList<Block>();
    private final Map<Hash, int[]> txLocations = new HashMap<Hash, int[]>();
    private final Map<Hash, Long> depositFlags = new HashMap<Hash, Long>();
    private final List<SignerBase> consensusSigners;
    private final Set<PublicKey> consensusKeys;
    private final List<BlockListener> listeners = new CopyOnWriteArrayList<BlockListener>();
    private final Set<Identity> genesisIds = new LinkedHashSet<Identity>();
    private final Set<Identity> blackList = new LinkedHashSet<Identity>();
    private final Map<Fixed20ByteArray, Set<PublicKey>> groups = new HashMap<Fixed20ByteArray, Set<PublicKey>>();
    private final SecureRandom random = new SecureRandom();
    private final Keypair teeKey;

    /**
     * Told about each block after it is on chain.
     */
    public interface BlockListener {
        void onBlock(Block block);
    }

    /**
     * What became of a submitted transaction.
     */
    public static final class Outcome {
        private final ErrorCode refusal;
        private final String reason;
        private final TransactionReceipt receipt;
        private final BigInteger blockNumber;
        private final int index;

        private Outcome(ErrorCode refusal, String reason, TransactionReceipt receipt, BigInteger blockNumber,
                        int index) {
            this.refusal = refusal;
            this.reason = reason;
            this.receipt = receipt;
            this.blockNumber = blockNumber;
            this.index = index;
        }

        /**
         * @return null when the transaction was taken, else why it was refused
         */
        public ErrorCode getRefusal() {
            return refusal;
        }

        public String getReason() {
            return reason;
        }

        public TransactionReceipt getReceipt() {
            return receipt;
        }

        public BigInteger getBlockNumber() {
            return blockNumber;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * A transaction found on chain with its receipt and place.
     */
    public static final class Located {
        private final Transaction transaction;
        private final TransactionReceipt receipt;
        private final BigInteger blockNumber;
        private final int index;

        private Located(Transaction transaction, TransactionReceipt receipt, BigInteger blockNumber, int index) {
            this.transaction = transaction;
            this.receipt = receipt;
            this.blockNumber = blockNumber;
            this.index = index;
        }

        public Transaction getTransaction() {
            return transaction;
        }

        public TransactionReceipt getReceipt() {
            return receipt;
        }

        public BigInteger getBlockNumber() {
            return blockNumber;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Creates the ledger with its genesis block.
     *
     * @param consensusKeys   the consensus nodes' key pairs (with private keys)
     * @param genesisKeys     name to public key of the accounts present from block 0
     * @param genesisBalances name to starting balance
     * @param teeKey          the key confidential transactions are sealed to
     */
    public Ledger(List<Keypair> consensusKeys, Map<String, PublicKey> genesisKeys,
                  Map<String, BigInteger> genesisBalances, Keypair teeKey) {
        this.teeKey = teeKey;
        this.consensusSigners = new ArrayList<SignerBase>();
        Set<PublicKey> keys = new LinkedHashSet<PublicKey>();
        for (Keypair keypair : consensusKeys) {
            consensusSigners.add(MyCrypto.getInstance().createSigner(keypair));
            keys.add(publicKeyOf(keypair));
        }
        this.consensusKeys = Collections.unmodifiableSet(keys);
        for (Map.Entry<String, PublicKey> entry : genesisKeys.entrySet()) {
            Account account = new Account();
            account.setIdentity(Utils.getIdentityByName(entry.getKey()));
            account.setBalance(genesisBalances.get(entry.getKey()));
            account.getAuthMap().getAuthMap().put(entry.getValue(), SIGN_THRESHOLD);
            accounts.put(account.getIdentity(), account);
            genesisIds.add(account.getIdentity());
        }
        blocks.add(seal(new ArrayList<Transaction>(), new ArrayList<TransactionReceipt>(), System.currentTimeMillis()));
    }

    /**
     * The public key as auth maps and proofs hold it: the 64 bytes X|Y of a secp256k1 key, the
     * encoded key (type prefix first) of the other key types.
     */
    public static PublicKey publicKeyOf(Keypair keypair) {
        return new PublicKey(keypair.getType() == KeyTypeEnum.KEY_ECCK1_PKCS8
                ? keypair.getPubkeyId() : keypair.getPubkeyEncoded());
    }

    public void addBlockListener(BlockListener listener) {
        listeners.add(listener);
    }

    /**
     * @return the public keys whose signatures make each block's consensus proof
     */
    public Set<PublicKey> getConsensusKeys() {
        return consensusKeys;
    }

    /**
     * @return the node id of each consensus node, in key order: the hash of its public key
     */
    public List<Hash> getNodeIds() {
        List<Hash> ids = new ArrayList<Hash>();
        for (PublicKey key : consensusKeys) {
            ids.add(new Hash(HashFactory.getHash().hash(key.getValue())));
        }
        return ids;
    }

    /**
     * @return the public key to seal confidential transactions to
     */
    public PublicKey getTeePublicKey() {
        return publicKeyOf(teeKey);
    }

    /**
     * Replaces the black list: senders whose transactions are refused.
     */
    public synchronized void setBlackList(Collection<Identity> identities) {
        blackList.clear();
        blackList.addAll(identities);
    }

    public synchronized Set<Identity> getBlackList() {
        return new LinkedHashSet<Identity>(blackList);
    }

    /**
     * @return whether signature is signed over message by a key of id's auth map
     */
    public synchronized boolean isSignedBy(Identity id, byte[] message, byte[] signature) {
        Account account = accounts.get(id);
        if (account == null || signature == null || signature.length == 0) {
            return false;
        }
        for (PublicKey key : account.getAuthMap().getAuthMap().keySet()) {
            if (signedBy(key.getValue(), Collections.singletonList(signature), message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether id is an admin of the node: a genesis account
     */
    public boolean isAdmin(Identity id) {
        return genesisIds.contains(id);
    }

    /**
     * @return whether signature is signed over message by a key of an admin account
     */
    public synchronized boolean isAdminSignature(byte[] message, byte[] signature) {
        for (Identity admin : genesisIds) {
            if (isSignedBy(admin, message, signature)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A PBFT proof of digest at sequence, signed by every consensus key as each block's proof is.
     */
    public PbftConsensusProofInfo signConsensus(BigInteger sequence, Hash digest) {
        PbftSignatureInfo info = new PbftSignatureInfo(0L, sequence, digest);
        byte[] signed = HashFactory.getHash().hash(PbftSignatureInfo.encode(info));
        List<byte[]> signatures = new ArrayList<byte[]>();
        for (SignerBase signer : consensusSigners) {
            signatures.add(signer.sign(signed));
        }
        return new PbftConsensusProofInfo(info, signatures);
    }

    // ------------------------------------------------------------------ groups

    /**
     * The id of the group whose private key is groupPrivateKey: the first 20 bytes of its hash.
     */
    public static Fixed20ByteArray groupIdOf(byte[] groupPrivateKey) {
        return Fixed20ByteArray.valueOf(Arrays.copyOf(HashFactory.getHash().hash(groupPrivateKey), 20));
    }

    /**
     * Creates a group whose first member key is anonymousKey, on behalf of from (who must
     * exist), and puts the creation on chain.
     *
     * @return the transaction on chain and the group private key (empty when refused)
     */
    public GroupChange createGroup(Identity from, PublicKey anonymousKey) {
        byte[] groupKey = new byte[32];
        random.nextBytes(groupKey);
        Fixed20ByteArray groupId = groupIdOf(groupKey);
        Block sealed;
        long result;
        synchronized (this) {
            result = accounts.containsKey(from) ? 0 : ACCOUNT_NOT_EXIST;
            if (result == 0) {
                groups.put(groupId, new LinkedHashSet<PublicKey>(Collections.singletonList(anonymousKey)));
            }
            sealed = sealNodeTransaction(from, groupId, anonymousKey, result, result == 0 ? groupId.getData() : new byte[0]);
        }
        notifyListeners(sealed);
        return new GroupChange(sealed, result == 0 ? groupKey : new byte[0]);
    }

    /**
     * Adds anonymousKey to the members of the group, on behalf of from, when groupPrivateKey is
     * the group's, and puts the change on chain (refused: with the failure as receipt result).
     *
     * @return the transaction on chain
     */
    public GroupChange joinGroup(Identity from, byte[] groupPrivateKey, Fixed20ByteArray groupId,
                                 PublicKey anonymousKey) {
        Block sealed;
        synchronized (this) {
            Set<PublicKey> members = groups.get(groupId);
            long result = !accounts.containsKey(from) ? ACCOUNT_NOT_EXIST : members == null ? GROUP_NOT_EXIST
                    : !groupIdOf(groupPrivateKey).equals(groupId) ? INVALID_GROUP_KEY : 0;
            if (result == 0) {
                members.add(anonymousKey);
            }
            sealed = sealNodeTransaction(from, groupId, anonymousKey, result, new byte[0]);
        }
        notifyListeners(sealed);
        return new GroupChange(sealed, new byte[0]);
    }

    /**
     * A group creation or join put on chain.
     */
    public static final class GroupChange {
        private final Hash txHash;
        private final BigInteger blockNumber;
        private final byte[] groupPrivateKey;

        private GroupChange(Block block, byte[] groupPrivateKey) {
            this.txHash = block.getBlockBody().getTransactionList().get(0).getHash();
            this.blockNumber = block.getBlockHeader().getNumber();
            this.groupPrivateKey = groupPrivateKey;
        }

        public Hash getTxHash() {
            return txHash;
        }

        public BigInteger getBlockNumber() {
            return blockNumber;
        }

        public byte[] getGroupPrivateKey() {
            return groupPrivateKey;
        }
    }

    /**
     * Puts a node-made deposit of from on chain (the caller holds the lock).
     */
    private Block sealNodeTransaction(Identity from, Fixed20ByteArray groupId, PublicKey key, long result,
                                      byte[] output) {
        long timestamp = Math.max(System.currentTimeMillis(), lastHeader().getTimestamp());
        Transaction tx = new Transaction();
        tx.setTxType(TransactionType.TX_DEPOSIT_DATA);
        tx.setFrom(from);
        tx.setTo(from);
        tx.setTimestamp(timestamp);
        tx.setData(Rlp.encodeList(Rlp.encodeElement(groupId.getData()), Rlp.encodeElement(key.getValue())));
        tx.calcHash();
        List<LogEntry> logs = new ArrayList<LogEntry>();
        if (result == 0) {
            logs.add(new LogEntry(from, new ArrayList<String>(Collections.singletonList(topicOf(tx))), tx.getData()));
        }
        TransactionReceipt receipt = new TransactionReceipt(result, BigInteger.valueOf(BASE_GAS), output, logs);
        Block sealed = seal(new ArrayList<Transaction>(Collections.singletonList(tx)),
                new ArrayList<TransactionReceipt>(Collections.singletonList(receipt)), timestamp);
        blocks.add(sealed);
        txLocations.put(tx.getHash(), new int[] {blocks.size() - 1, 0});
        return sealed;
    }

    private void notifyListeners(Block sealed) {
        for (BlockListener listener : listeners) {
            listener.onBlock(sealed);
        }
    }

    // ------------------------------------------------------------------ dry runs

    /**
     * What a transaction would do, run against the current state without checks of its hash and
     * signatures and without being stored.
     */
    public static final class DryRun {
        private final TransactionReceipt receipt;
        private final Map<Identity, Account> before;
        private final Map<Identity, Account> after;

        private DryRun(TransactionReceipt receipt, Map<Identity, Account> before, Map<Identity, Account> after) {
            this.receipt = receipt;
            this.before = before;
            this.after = after;
        }

        public TransactionReceipt getReceipt() {
            return receipt;
        }

        /**
         * @return the stored form of each account the run read (absent for an account it created)
         */
        public Map<Identity, Account> getBefore() {
            return before;
        }

        /**
         * @return each account the run touched, as it left it
         */
        public Map<Identity, Account> getAfter() {
            return after;
        }
    }

    public synchronized DryRun dryRun(Transaction tx) {
        Map<Identity, Account> before = new LinkedHashMap<Identity, Account>();
        if (tx.getTxType() != TransactionType.TX_DEPOSIT_ENVELOP && accounts.get(tx.getFrom()) == null) {
            return new DryRun(new TransactionReceipt(ACCOUNT_NOT_EXIST, BigInteger.ZERO, new byte[0],
                    new ArrayList<LogEntry>()), before, before);
        }
        Work work = new Work();
        byte[][] output = new byte[][] {new byte[0]};
        long result = execute(tx, work, Math.max(System.currentTimeMillis(), lastHeader().getTimestamp()), output);
        for (Identity id : work.touched.keySet()) {
            if (accounts.containsKey(id)) {
                before.put(id, accounts.get(id));
            }
        }
        return new DryRun(new TransactionReceipt(result, BigInteger.valueOf(BASE_GAS + 16L * tx.getData().length),
                output[0], new ArrayList<LogEntry>()), before, work.touched);
    }

    // ------------------------------------------------------------------ transactions

    /**
     * Checks and runs a transaction. A local transaction runs against the current state without
     * being stored or put in a block.
     *
     * @param tx    the transaction as received
     * @param local whether it is a local transaction
     * @return the outcome
     */
    public Outcome submit(Transaction tx, boolean local) {
        Outcome outcome;
        Block sealed = null;
        synchronized (this) {
            String refused = check(tx, local);
            if (refused != null) {
                ErrorCode code = refused.startsWith("signature") || refused.startsWith("hash")
                        ? ErrorCode.SDK_SIGN_TOOL_VERIFY_ERROR : ErrorCode.OTHERS;
                return new Outcome(code, refused, null, null, 0);
            }
            long timestamp = Math.max(System.currentTimeMillis(), lastHeader().getTimestamp());
            Work work = new Work();
            List<LogEntry> logs = new ArrayList<LogEntry>();
            byte[][] output = new byte[][] {new byte[0]};
            long result = execute(tx, work, timestamp, output);
            if (result == 0) {
                logs.add(new LogEntry(tx.getTo(), new ArrayList<String>(Collections.singletonList(topicOf(tx))),
                        output[0].length > 0 ? output[0] : tx.getData()));
            }
            // In this stub, the gas used depends only on the data length: 21000 plus 16 per byte,
            // so 100 bytes of data give 22600. A node that runs contract code charges gas by what
            // the execution does.
            TransactionReceipt receipt = new TransactionReceipt(result,
                    BigInteger.valueOf(BASE_GAS + 16L * tx.getData().length), output[0], logs);
            if (local) {
                return new Outcome(null, null, receipt, lastHeader().getNumber(), 0);
            }
            if (result == 0) {
                accounts.putAll(work.touched);
                if (tx.getTxType() == TransactionType.TX_RELATED_DEPOSIT_DATA) {
                    depositFlags.put(tx.getHash(), ByteUtils.byteArrayToLong(Arrays.copyOf(tx.getData(), 8)));
                }
            }
            sealed = seal(new ArrayList<Transaction>(Collections.singletonList(tx)),
                    new ArrayList<TransactionReceipt>(Collections.singletonList(receipt)), timestamp);
            blocks.add(sealed);
            txLocations.put(tx.getHash(), new int[] {blocks.size() - 1, 0});
            outcome = new Outcome(null, null, receipt, sealed.getBlockHeader().getNumber(), 0);
        }
        notifyListeners(sealed);
        return outcome;
    }

    /**
     * @return why the transaction is refused, null when it may run
     */
    private String check(Transaction tx, boolean local) {
        Hash own = new Hash(HashFactory.getHash(tx.getHashTypeEnum()).hash(tx.toUnsignedRlp()));
        if (!own.equals(tx.getHash())) {
            return "hash " + tx.getHash() + " is not the hash of the transaction";
        }
        if (!local && txLocations.containsKey(tx.getHash())) {
            return "transaction " + tx.getHash() + " is on chain already";
        }
        if (tx.getTxType() == TransactionType.TX_DEPOSIT_ENVELOP) {
            Set<PublicKey> members = groups.get(tx.getGroupId());
            if (members == null) {
                return "group " + ByteUtils.toHexString(tx.getGroupId().getData()) + " does not exist";
            }
            return signedByMember(members, tx) ? null : "signature is no member's of the group";
        }
        if (blackList.contains(tx.getFrom())) {
            return "sender " + tx.getFrom() + " is black-listed";
        }
        Account sender = accounts.get(tx.getFrom());
        if (sender == null) {
            return "sender " + tx.getFrom() + " does not exist";
        }
        List<byte[]> signatures = tx.getSignatureList();
        if (signatures == null || signatures.isEmpty()) {
            return "signature missing";
        }
        byte[] message = tx.getHash().getValue();
        TransactionType type = tx.getTxType();
        if (type == TransactionType.TX_PRE_RESET_PUB_KEY || type == TransactionType.TX_RESET_PUB_KEY) {
            byte[] recoverKey = sender.getRecoverKey() == null ? null : sender.getRecoverKey().getValue();
            if (recoverKey == null || recoverKey.length == 0) {
                return "signature can not be checked: the account has no recover key";
            }
            return signedBy(recoverKey, signatures, message) ? null : "signature is not the recover key's";
        }
        int weight = 0;
        for (Map.Entry<PublicKey, Integer> entry : sender.getAuthMap().getAuthMap().entrySet()) {
            if (signedBy(entry.getKey().getValue(), signatures, message)) {
                weight += entry.getValue();
            }
        }
        return weight >= SIGN_THRESHOLD ? null
                : "signatures weigh " + weight + ", less than " + SIGN_THRESHOLD + " of the sender's keys";
    }

    private static boolean signedByMember(Set<PublicKey> members, Transaction tx) {
        for (PublicKey member : members) {
            if (signedBy(member.getValue(), tx.getSignatureList(), tx.getHash().getValue())) {
                return true;
            }
        }
        return false;
    }

    private static boolean signedBy(byte[] publicKey, List<byte[]> signatures, byte[] message) {
        for (byte[] signature : signatures) {
            try {
                if (MyCrypto.getInstance().decodeVerify(publicKey, signature, message)) {
                    return true;
                }
            } catch (RuntimeException e) {
                // a signature of another algorithm than the key's: not this key's
            }
        }
        return false;
    }

    /**
     * Runs the transaction against work.
     *
     * @return 0 on success, else a failure code of this class
     */
    private long execute(Transaction tx, Work work, long timestamp, byte[][] output) {
        if (tx.getTxType() == TransactionType.TX_DEPOSIT_ENVELOP) {
            return depositEnvelope(tx);
        }
        Account sender = work.get(tx.getFrom());
        if (sender.getStatus() == AccountStatus.FREEZE) {
            return sender instanceof Contract ? CONTRACT_FROZEN : ACCOUNT_FROZEN;
        }
        BigInteger value = tx.getValue().getValue();
        Account target;
        switch (tx.getTxType()) {
            case TX_CREATE_ACCOUNT: {
                Account created = new Account();
                try {
                    created.fromRlp(list(tx.getData()));
                } catch (RuntimeException e) {
                    return INVALID_TX_DATA;
                }
                if (created.getIdentity() == null || !created.getIdentity().equals(tx.getTo())) {
                    return INVALID_TX_DATA;
                }
                if (work.get(tx.getTo()) != null) {
                    return ACCOUNT_ALREADY_EXIST;
                }
                created.setBalance(BigInteger.ZERO);
                created.setStatus(AccountStatus.NORMAL);
                work.put(created);
                return move(sender, created, value);
            }
            case TX_TRANSFER_BALANCE:
                target = work.get(tx.getTo());
                return target == null ? ACCOUNT_NOT_EXIST : move(sender, target, value);
            case TX_DEPOSIT_DATA:
            case TX_RELATED_DEPOSIT_DATA:
                if (tx.getTxType() == TransactionType.TX_RELATED_DEPOSIT_DATA && tx.getData().length < 8) {
                    return INVALID_TX_DATA;
                }
                if (value.signum() == 0) {
                    return 0;
                }
                target = work.get(tx.getTo());
                return target == null ? ACCOUNT_NOT_EXIST : move(sender, target, value);
            case TX_FREEZE_ACCOUNT_CONTRACT:
            case TX_UNFREEZE_ACCOUNT_CONTRACT: {
                target = work.get(tx.getTo());
                if (target == null) {
                    return ACCOUNT_NOT_EXIST;
                }
                boolean freeze = tx.getTxType() == TransactionType.TX_FREEZE_ACCOUNT_CONTRACT;
                if (freeze == (target.getStatus() == AccountStatus.FREEZE)) {
                    return ACCOUNT_STATUS_ERROR;
                }
                target.setStatus(freeze ? AccountStatus.FREEZE : AccountStatus.NORMAL);
                return 0;
            }
            case TX_SET_RECOVER_KEY:
                if (tx.getData().length == 0) {
                    return INVALID_TX_DATA;
                }
                sender.setRecoverKey(new PublicKey(tx.getData()));
                return 0;
            case TX_PRE_RESET_PUB_KEY:
                sender.setStatus(AccountStatus.RECOVERING);
                sender.setRecoverTimestamp(timestamp);
                return 0;
            case TX_RESET_PUB_KEY: {
                AuthMap authMap = authMapOf(tx.getData());
                if (authMap == null) {
                    return INVALID_TX_DATA;
                }
                if (weightOf(authMap) < SIGN_THRESHOLD) {
                    return INVALID_AUTH_MAP;
                }
                sender.setAuthMap(authMap);
                sender.setStatus(AccountStatus.NORMAL);
                return 0;
            }
            case TX_UPDATE_AUTH_MAP: {
                AuthMap update = authMapOf(tx.getData());
                if (update == null) {
                    return INVALID_TX_DATA;
                }
                AuthMap merged = new AuthMap();
                merged.getAuthMap().putAll(sender.getAuthMap().getAuthMap());
                for (Map.Entry<PublicKey, Integer> entry : update.getAuthMap().entrySet()) {
                    if (entry.getValue() == 0) {
                        merged.getAuthMap().remove(entry.getKey());
                    } else {
                        merged.getAuthMap().put(entry.getKey(), entry.getValue());
                    }
                }
                if (weightOf(merged) < SIGN_THRESHOLD) {
                    return INVALID_AUTH_MAP;
                }
                sender.setAuthMap(merged);
                return 0;
            }
            case TX_UPDATE_ENCRYPTION_KEY:
                sender.setEncryptionKey(tx.getData());
                return 0;
            case TX_ISSUE_ASSETS:
                target = work.get(tx.getTo());
                if (target == null) {
                    return ACCOUNT_NOT_EXIST;
                }
                target.setBalance(target.getBalance().add(value));
                return 0;
            case TX_REDEEM_ASSETS:
                target = work.get(tx.getTo());
                if (target == null) {
                    return ACCOUNT_NOT_EXIST;
                }
                if (target.getBalance().compareTo(value) < 0) {
                    return BALANCE_NOT_ENOUGH;
                }
                target.setBalance(target.getBalance().subtract(value));
                return 0;
            case TX_DEPLOY_CONTRACT:
                return deploy(tx, sender, work);
            case TX_CALL_CONTRACT:
                return call(tx, sender, work, output);
            case TX_UPDATE_CONTRACT:
                return update(tx, work);
            case TX_ENCRYPTION_ENVELOPE:
                return confidential(tx, work, timestamp, output);
            default:
                return NOT_SUPPORTED;
        }
    }

    /**
     * The data of a deposit envelope is the transaction deposited in the group: it must hash to
     * its own hash and be signed by a member of the group.
     */
    private long depositEnvelope(Transaction tx) {
        Transaction inner = new Transaction();
        try {
            inner.fromRlp(list(tx.getData()));
        } catch (RuntimeException e) {
            return INVALID_TX_DATA;
        }
        Hash own = new Hash(HashFactory.getHash(inner.getHashTypeEnum()).hash(inner.toUnsignedRlp()));
        return own.equals(inner.getHash()) && signedByMember(groups.get(tx.getGroupId()), inner) ? 0 : INVALID_TX_DATA;
    }

    /**
     * Opens the envelope with the TEE key and runs the sender's transaction inside it.
     */
    private long confidential(Transaction tx, Work work, long timestamp, byte[][] output) {
        byte[] plain;
        try {
            EccK1EnvelopeSGX envelope = new EccK1EnvelopeSGX();
            envelope.setPrivkey(teeKey);
            plain = envelope.envelopeOpen(tx.getData(), null);
        } catch (RuntimeException e) {
            return TEE_DECRYPTION_FAILURE;
        }
        Transaction inner = innerTransaction(plain);
        if (inner == null || !tx.getFrom().equals(inner.getFrom())
                || inner.getTxType() == TransactionType.TX_ENCRYPTION_ENVELOPE || check(inner, false) != null) {
            return INVALID_TX_DATA;
        }
        return execute(inner, work, timestamp, output);
    }

    /**
     * A transaction from its RLP or from the RLP of a transaction request; null when it is
     * neither.
     */
    private static Transaction innerTransaction(byte[] data) {
        try {
            Transaction inner = new Transaction();
            inner.fromRlp(list(data));
            return inner;
        } catch (RuntimeException e) {
            // not a bare transaction: maybe a transaction request
        }
        try {
            Message message = MessageCodec.decode(data);
            return message instanceof AbstractTransactionRequest ? ((AbstractTransactionRequest) message).getTransaction()
                    : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private long deploy(Transaction tx, Account sender, Work work) {
        RlpList data;
        try {
            data = list(tx.getData());
        } catch (RuntimeException e) {
            return INVALID_TX_DATA;
        }
        if (data.size() < 2) {
            return INVALID_TX_DATA;
        }
        if (work.get(tx.getTo()) != null) {
            return ACCOUNT_ALREADY_EXIST;
        }
        byte[] code = data.get(1).getRlpData();
        AuthMap authMap = new AuthMap();
        authMap.getAuthMap().putAll(sender.getAuthMap().getAuthMap());
        Contract contract = Contract.builder(tx.getTo(), BigInteger.ZERO, authMap, new PublicKey(), 0,
                AccountStatus.NORMAL, new Hash(), new Hash(HashFactory.getHash().hash(code)), code);
        contract.setEncryptionKey(new byte[0]);
        work.put(contract);
        return move(sender, contract, tx.getValue().getValue());
    }

    private long call(Transaction tx, Account sender, Work work, byte[][] output) {
        Account target = work.get(tx.getTo());
        if (!(target instanceof Contract)) {
            return CONTRACT_NOT_EXIST;
        }
        if (target.getStatus() == AccountStatus.FREEZE) {
            return CONTRACT_FROZEN;
        }
        RlpList data;
        try {
            data = list(tx.getData());
        } catch (RuntimeException e) {
            return INVALID_TX_DATA;
        }
        if (data.size() < 2) {
            return INVALID_TX_DATA;
        }
        int vmType = ByteUtils.byteArrayToInt(data.get(0).getRlpData());
        output[0] = argumentsOf(vmType, data.get(1).getRlpData());
        return move(sender, target, tx.getValue().getValue());
    }

    private long update(Transaction tx, Work work) {
        Account target = work.get(tx.getTo());
        if (!(target instanceof Contract)) {
            return CONTRACT_NOT_EXIST;
        }
        if (target.getStatus() == AccountStatus.FREEZE) {
            return CONTRACT_FROZEN;
        }
        RlpList data;
        try {
            data = list(tx.getData());
        } catch (RuntimeException e) {
            return INVALID_TX_DATA;
        }
        if (data.size() < 2) {
            return INVALID_TX_DATA;
        }
        Contract contract = (Contract) target;
        byte[] code = data.get(1).getRlpData();
        contract.setCode(code);
        contract.setCodeHash(new Hash(HashFactory.getHash().hash(code)));
        contract.setContractVersion((short) (contract.getContractVersion() + 1));
        return 0;
    }

    /**
     * The argument data of a call: what follows the method id (EVM: 4 bytes before whole 32-byte
     * words; WASM: the encoded method name), else the whole input.
     */
    private static byte[] argumentsOf(int vmType, byte[] input) {
        if (vmType == VMTypeEnum.EVM.getCode() && input.length >= EVM_METHOD_ID_LENGTH
                && (input.length - EVM_METHOD_ID_LENGTH) % EVM_WORD == 0) {
            return Arrays.copyOfRange(input, EVM_METHOD_ID_LENGTH, input.length);
        }
        if (vmType == VMTypeEnum.WASM.getCode() && input.length > 0) {
            try {
                String hex = ByteUtils.toHexString(input);
                int methodChars = MyWasmTypeDecoder.getDataOffset(hex, 0, Utf8String.class).getCutString().length();
                if (methodChars > 0 && methodChars <= hex.length()) {
                    return Arrays.copyOfRange(input, methodChars / 2, input.length);
                }
            } catch (RuntimeException e) {
                // no method name in front: the whole input is the arguments
            }
        }
        return input;
    }

    private static long move(Account from, Account to, BigInteger value) {
        if (value == null || value.signum() == 0) {
            return 0;
        }
        if (from.getBalance().compareTo(value) < 0) {
            return BALANCE_NOT_ENOUGH;
        }
        from.setBalance(from.getBalance().subtract(value));
        to.setBalance(to.getBalance().add(value));
        return 0;
    }

    private static AuthMap authMapOf(byte[] data) {
        try {
            AuthMap authMap = new AuthMap();
            authMap.fromRlp(list(data));
            return authMap.isValid() ? authMap : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int weightOf(AuthMap authMap) {
        int weight = 0;
        for (Integer value : authMap.getAuthMap().values()) {
            weight += value;
        }
        return weight;
    }

    private static RlpList list(byte[] data) {
        return (RlpList) Rlp.decode2(data).get(0);
    }

    private static String topicOf(Transaction tx) {
        return TOPICS.get(tx.getTxType());
    }

    // ------------------------------------------------------------------ blocks

    /**
     * Builds the next block: header chained to the last one, roots, bloom, and the PBFT proof.
     */
    private Block seal(List<Transaction> txs, List<TransactionReceipt> receipts, long timestamp) {
        BlockHeader header = new BlockHeader();
        header.setVersion(1L);
        header.setNumber(BigInteger.valueOf(blocks.size()));
        header.setParentHash(blocks.isEmpty() ? new Hash() : lastHeader().getHash());
        Vector<Hash> txHashes = new Vector<Hash>();
        Vector<Hash> receiptHashes = new Vector<Hash>();
        BigInteger gasUsed = BigInteger.ZERO;
        BloomFilter bloom = new BloomFilter();
        for (Transaction tx : txs) {
            txHashes.add(tx.getHash());
        }
        for (TransactionReceipt receipt : receipts) {
            receiptHashes.add(new Hash(HashFactory.getHash().hash(receipt.toRlp())));
            gasUsed = gasUsed.add(receipt.getGasUsed());
            for (LogEntry log : receipt.getLogs()) {
                bloom.add(log.getTo().getValue());
                for (String topic : log.getTopics()) {
                    bloom.add(ByteUtils.stringToByteArray(topic));
                }
            }
        }
        header.setTransactionRoot(MerkleTree.root(txHashes));
        header.setReceiptRoot(MerkleTree.root(receiptHashes));
        header.setStateRoot(stateRoot());
        header.setGasUsed(gasUsed);
        header.setTimestamp(timestamp);
        header.setLogBloom(bloom.getData());
        header.setHash(new Hash(BlockHeader.calcHash(header)));
        return new Block(header, new BlockBody(txs, receipts, proofOf(header).toRlp()));
    }

    /**
     * The PBFT proof of a header: every consensus key signs hash(encode(view 0, number, hash)).
     */
    private BlockProofInfo proofOf(BlockHeader header) {
        return new BlockProofInfo(ConsensusAlgorithmType.PBFT, signConsensus(header.getNumber(), header.getHash()).toRlp());
    }

    /**
     * Merkle root of the hashes of every account's storage form, in identity order.
     */
    private Hash stateRoot() {
        TreeMap<Hash, Account> sorted = new TreeMap<Hash, Account>(accounts);
        Vector<Hash> hashes = new Vector<Hash>();
        for (Account account : sorted.values()) {
            hashes.add(new Hash(HashFactory.getHash().hash(account.toStorageRlp())));
        }
        return MerkleTree.root(hashes);
    }

    private BlockHeader lastHeader() {
        return blocks.get(blocks.size() - 1).getBlockHeader();
    }

    // ------------------------------------------------------------------ queries

    /**
     * @return the account or contract (a Contract), null when there is none
     */
    public synchronized Account getAccount(Identity id) {
        return accounts.get(id);
    }

    /**
     * @return every account and contract, in identity order
     */
    public synchronized List<Account> getAccounts() {
        return new ArrayList<Account>(new TreeMap<Hash, Account>(accounts).values());
    }

    public synchronized Located getTransaction(Hash txHash) {
        int[] location = txLocations.get(txHash);
        if (location == null) {
            return null;
        }
        Block block = blocks.get(location[0]);
        return new Located(block.getBlockBody().getTransactionList().get(location[1]),
                block.getBlockBody().getReceiptList().get(location[1]), block.getBlockHeader().getNumber(), location[1]);
    }

    /**
     * @return the flag of a related deposit on chain, null when there is none
     */
    public synchronized Long getDepositFlag(Hash txHash) {
        return depositFlags.get(txHash);
    }

    /**
     * @return the block, null when the number is beyond the last block
     */
    public synchronized Block getBlock(BigInteger number) {
        if (number == null || number.signum() < 0 || number.compareTo(BigInteger.valueOf(blocks.size())) >= 0) {
            return null;
        }
        return blocks.get(number.intValue());
    }

    public synchronized Block getBlock(Hash hash) {
        for (int i = blocks.size() - 1; i >= 0; i--) {
            if (blocks.get(i).getBlockHeader().getHash().equals(hash)) {
                return blocks.get(i);
            }
        }
        return null;
    }

    public synchronized Block getLastBlock() {
        return blocks.get(blocks.size() - 1);
    }

    /**
     * @return the last block made at or before timestamp, null when there is none
     */
    public synchronized Block getBlockAt(long timestamp) {
        for (int i = blocks.size() - 1; i >= 0; i--) {
            if (blocks.get(i).getBlockHeader().getTimestamp() <= timestamp) {
                return blocks.get(i);
            }
        }
        return null;
    }

    /**
     * @return the consensus proof of a block (a BlockProofInfo), null when there is no such block
     */
    public synchronized BlockProofInfo getBlockProof(BigInteger number) {
        Block block = getBlock(number);
        if (block == null) {
            return null;
        }
        BlockProofInfo proof = new BlockProofInfo();
        proof.fromRlp(list(block.getBlockBody().getConsensusProof()));
        return proof;
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The accounts a transaction touches: copies of the stored ones, written back on success.
     */
    private final class Work {
        private final Map<Identity, Account> touched = new LinkedHashMap<Identity, Account>();

        Account get(Identity id) {
            Account account = touched.get(id);
            if (account != null) {
                return account;
            }
            Account stored = accounts.get(id);
            if (stored == null) {
                return null;
            }
            Account copy = stored instanceof Contract ? new Contract() : new Account();
            copy.fromRlp(list(stored.toRlp()));
            touched.put(id, copy);
            return copy;
        }

        void put(Account account) {
            touched.put(account.getIdentity(), account);
        }
    }

    private static Map<TransactionType, String> topics() {
        Map<TransactionType, String> topics = new EnumMap<TransactionType, String>(TransactionType.class);
        topics.put(TransactionType.TX_CREATE_ACCOUNT, "create_account");
        topics.put(TransactionType.TX_TRANSFER_BALANCE, "transfer_balance");
        topics.put(TransactionType.TX_DEPLOY_CONTRACT, "deploy_contract");
        topics.put(TransactionType.TX_CALL_CONTRACT, "call_contract");
        topics.put(TransactionType.TX_UPDATE_CONTRACT, "update_contract");
        topics.put(TransactionType.TX_SET_RECOVER_KEY, "set_recover_key");
        topics.put(TransactionType.TX_PRE_RESET_PUB_KEY, "pre_reset_pub_key");
        topics.put(TransactionType.TX_RESET_PUB_KEY, "reset_pub_key");
        topics.put(TransactionType.TX_UPDATE_AUTH_MAP, "update_auth_map");
        topics.put(TransactionType.TX_UPDATE_ENCRYPTION_KEY, "update_encryption_key");
        topics.put(TransactionType.TX_FREEZE_ACCOUNT_CONTRACT, "freeze_account_contract");
        topics.put(TransactionType.TX_UNFREEZE_ACCOUNT_CONTRACT, "unfreeze_account_contract");
        topics.put(TransactionType.TX_DEPOSIT_DATA, "deposit_data");
        topics.put(TransactionType.TX_RELATED_DEPOSIT_DATA, "related_deposit_data");
        topics.put(TransactionType.TX_ISSUE_ASSETS, "issue_assets");
        topics.put(TransactionType.TX_REDEEM_ASSETS, "redeem_assets");
        topics.put(TransactionType.TX_ENCRYPTION_ENVELOPE, "encryption_envelope");
        topics.put(TransactionType.TX_DEPOSIT_ENVELOP, "deposit_envelope");
        return topics;
    }
}
