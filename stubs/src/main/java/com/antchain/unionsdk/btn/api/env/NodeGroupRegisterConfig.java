// Stand-in for a class of the outside library `com.antchain.unionsdk`, which no package
// registry serves. It holds only what the SDK's ClientEnv and BtnOption use: the type itself.
// Nothing in this project reaches a btn network through it.
package com.antchain.unionsdk.btn.api.env;

/**
 * Stand-in for the btn node group register settings that BtnOption stores.
 */
public class NodeGroupRegisterConfig {
}
