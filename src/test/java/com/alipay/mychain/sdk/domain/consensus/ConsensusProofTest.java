package com.alipay.mychain.sdk.domain.consensus;

import com.alipay.mychain.sdk.crypto.MyCrypto;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.domain.consensus.honeyBadger.HBConsensusProofInfo;
import com.alipay.mychain.sdk.domain.consensus.honeyBadger.HBSignatureInfo;
import com.alipay.mychain.sdk.domain.consensus.honeyBadger.HoneyBadger;
import com.alipay.mychain.sdk.domain.consensus.pbft.Pbft;
import com.alipay.mychain.sdk.domain.consensus.pbft.PbftConsensusProofInfo;
import com.alipay.mychain.sdk.domain.consensus.pbft.PbftSignatureInfo;
import com.alipay.mychain.sdk.domain.spv.BlockProofInfo;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;
import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConsensusProofTest {

    private static final Hash BLOCK_HASH = new Hash(HashFactory.getHash().hash(ByteUtils.stringToByteArray("block 5")));

    @Test
    void pbftProofWithAQuorumOfK1SignaturesVerifiesAndABadSignatureBreaksIt() {
        List<Keypair> nodes = nodes(KeyTypeEnum.KEY_ECCK1_PKCS8);
        Set<PublicKey> pubkeys = new LinkedHashSet<PublicKey>();
        for (Keypair node : nodes) {
            pubkeys.add(new PublicKey(node.getPubkeyId()));
        }
        PbftSignatureInfo info = new PbftSignatureInfo(1L, BigInteger.valueOf(5), BLOCK_HASH);
        byte[] digest = HashFactory.getHash().hash(PbftSignatureInfo.encode(info));
        PbftConsensusProofInfo proof = new PbftConsensusProofInfo(info, sign(nodes.subList(0, 3), digest));

        // the proof travels as a BlockProofInfo's bytes
        BlockProofInfo wire = new BlockProofInfo();
        wire.fromRlp((RlpList) Rlp.decode2(new BlockProofInfo(ConsensusAlgorithmType.PBFT, proof.toRlp()).toRlp()).get(0));
        assertEquals(ConsensusAlgorithmType.PBFT, wire.getType());
        PbftConsensusProofInfo decoded = new PbftConsensusProofInfo();
        decoded.fromRlp((RlpList) Rlp.decode2(wire.getProof()).get(0));
        assertEquals(BLOCK_HASH, decoded.getSignatureInfo().getBlockHash());
        assertTrue(Pbft.verifyPbftConsensusProof(pubkeys, decoded));

        decoded.getSignatures().set(2, sign(nodes.subList(2, 3), HashFactory.getHash().hash(digest)).get(0));
        assertFalse(Pbft.verifyPbftConsensusProof(pubkeys, decoded));
        decoded.getSignatures().remove(2);
        assertFalse(Pbft.verifyPbftConsensusProof(pubkeys, decoded));
    }

    @Test
    void honeyBadgerProofWithAQuorumOfR1SignaturesVerifiesAndABadSignatureBreaksIt() {
        List<Keypair> nodes = nodes(KeyTypeEnum.KEY_ECCR1_PKCS8);
        Set<PublicKey> pubkeys = new LinkedHashSet<PublicKey>();
        for (Keypair node : nodes) {
            pubkeys.add(new PublicKey(node.getPubkeyEncoded()));
        }
        HBSignatureInfo info = new HBSignatureInfo(9L, BigInteger.valueOf(5), BLOCK_HASH);
        byte[] digest = HashFactory.getHash().hash(HBSignatureInfo.encode(info));
        HBConsensusProofInfo proof = new HBConsensusProofInfo(info, sign(nodes.subList(1, 4), digest));

        HBConsensusProofInfo decoded = new HBConsensusProofInfo();
        decoded.fromRlp((RlpList) Rlp.decode2(proof.toRlp()).get(0));
        assertEquals(9L, decoded.getHbSignatureInfo().getEpoch());
        assertTrue(HoneyBadger.verifyHBConsensusProof(pubkeys, decoded));

        decoded.getHbSignatureInfo().setBlockHash(new Hash(new byte[32]));
        assertFalse(HoneyBadger.verifyHBConsensusProof(pubkeys, decoded));
    }

    private static List<Keypair> nodes(KeyTypeEnum type) {
        List<Keypair> nodes = new ArrayList<Keypair>();
        for (int i = 0; i < 4; i++) {
            nodes.add(new Pkcs8KeyOperator().generate(type));
        }
        return nodes;
    }

    private static List<byte[]> sign(List<Keypair> signers, byte[] digest) {
        List<byte[]> signatures = new ArrayList<byte[]>();
        for (Keypair signer : signers) {
            signatures.add(MyCrypto.getInstance().createSigner(signer).sign(digest));
        }
        return signatures;
    }
}
