package algo.sm4;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/** SM4分组密码, 运算由BouncyCastle的SM4Engine完成 */
public class SM4 {
	/**
	 * 加密或解密一个分组
	 * @param forEncryption true加密, false解密
	 * @param key 16字节密钥
	 * @param block 16字节分组
	 * @return 16字节结果
	 */
	public byte[] processBlock(boolean forEncryption, byte[] key, byte[] block) {
		// A new engine per call keeps no key state between calls; key must be 16 bytes.
		SM4Engine engine = new SM4Engine();
		engine.init(forEncryption, new KeyParameter(key));
		byte[] out = new byte[16];
		engine.processBlock(block, 0, out, 0);
		return out;
	}
}
