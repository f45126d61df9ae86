/*
 * Exercises the P1Verify and P7Verify entry points with freshly generated material. files() writes
 * three files and returns their paths in the order certificate, signature, data, which is the
 * argument array passed to main. The three files are a self-signed certificate, a Base64 signature
 * over the bytes "data", and a data file. Each test first passes matching inputs. It then expects
 * SignatureException for altered data, a wrong subject name, or a certificate from a different
 * key.
 */
package com.pelveno.common.security;

import static org.junit.Assert.assertThrows;

import java.math.BigInteger;
import java.nio.file.Files;
import java.security.*;
import java.util.*;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.*;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class VerifyTest {
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	@Test
	public void p1Verify() throws Exception {
		P1Verify.main(files(false, "data"));
		assertThrows(SignatureException.class, () -> P1Verify.main(files(false, "other")));
	}

	@Test
	public void p7Verify() throws Exception {
		// copyOf adds a fourth slot holding null, which later carries the expected subject name.
		String[] args=Arrays.copyOf(files(true, "data"), 4);
		P7Verify.main(args);
		assertThrows(SignatureException.class, () -> P7Verify.main(files(true, "other")));
		// The generated certificate's subject is CN=test, so this name must be rejected.
		args[3]="CN=other";
		assertThrows(SignatureException.class, () -> P7Verify.main(args));
		args[3]="CN=test";
		P7Verify.main(args);
		// A new call makes a new key pair, so this certificate's key did not produce the
		// signature.
		args[0]=files(true, "data")[0];
		assertThrows(SignatureException.class, () -> P7Verify.main(args));
	}

	private String[] files(boolean p7, String data) throws Exception {
		// Each call generates its own RSA key pair, so certificates from separate calls carry
		// different keys.
		KeyPair key=KeyPairGenerator.getInstance("RSA").generateKeyPair();
		ContentSigner signer=new JcaContentSignerBuilder("SHA1withRSA").build(key.getPrivate());
		X500Name name=new X500Name("CN=test");
		// Issuer and subject are the same name and the same key signs, making the certificate
		// self-signed and thus its own root.
		X509CertificateHolder cert=new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(4000000000000L), name, key.getPublic()).build(signer);
		byte[] signature;
		if(p7){
			CMSSignedDataGenerator generator=new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).build(signer, cert));
			generator.addCertificate(cert);
			signature=generator.generate(new CMSProcessableByteArray("data".getBytes())).getEncoded();
		}else{
			// Writing the bytes straight into the signer yields a raw PKCS#1 signature rather than
			// a CMS structure.
			signer.getOutputStream().write("data".getBytes());
			signature=signer.getSignature();
		}
		return new String[]{Files.write(tmp.newFile().toPath(), cert.getEncoded()).toString(),
				Files.write(tmp.newFile().toPath(), Base64.getMimeEncoder().encode(signature)).toString(),
				Files.write(tmp.newFile().toPath(), data.getBytes()).toString()};
	}
}
