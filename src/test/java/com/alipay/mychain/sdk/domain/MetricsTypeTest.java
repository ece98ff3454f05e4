package com.alipay.mychain.sdk.domain;

import com.alipay.mychain.sdk.domain.metrics.MetricsType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class MetricsTypeTest {

    @Test
    void typeIsFoundByItsCodeAndAnUnknownCodeGivesNull() {
        assertEquals(MetricsType.METRIC_TX_DEPOSIT_ENVELOPE, MetricsType.getType(0x101));
        assertEquals(MetricsType.METRIC_QUERY_CONTRACT_GRAYSCALE_CODE, MetricsType.getType(1013));
        assertNull(MetricsType.getType(77));
    }
}
