// Stand-in for a class of an outside library (the antchain "unionsdk" btn client) that no package
// registry serves. It holds only what the SDK's ClientEnv and BtnOption use: the type itself.
// Nothing in this project reaches a btn network through it.
package com.antchain.unionsdk.btn.api;

/**
 * Stand-in for the btn network client that ClientEnv.buildWithBtn(BtnClient, SignerOption) stores.
 */
public class BtnClient {
}
