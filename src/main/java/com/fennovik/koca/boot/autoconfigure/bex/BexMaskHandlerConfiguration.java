/*
 * Declares the seven built-in mask handlers as beans under fixed names, active only when the
 * ConditionalOnBexEnabled condition holds and MaskHandler is on the classpath. BexHandlerLoader
 * finds them by type and keys them by the type each one reports. A custom handler reporting the
 * same type as a built-in one therefore shares a map key with it, and whichever of the two the
 * loader reads later is kept.
 */
package com.fennovik.koca.boot.autoconfigure.bex;

import com.fennovik.koca.bex.support.MaskHandler;
import com.fennovik.koca.bex.support.impl.BankCardMaskHandler;
import com.fennovik.koca.bex.support.impl.BankLinkAccountMaskHandler;
import com.fennovik.koca.bex.support.impl.ChineseNameMaskHandler;
import com.fennovik.koca.bex.support.impl.EmailMaskHandler;
import com.fennovik.koca.bex.support.impl.IdCardMaskHandler;
import com.fennovik.koca.bex.support.impl.MobileMaskHandler;
import com.fennovik.koca.bex.support.impl.TelephoneMaskHandler;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Registers the built-in mask handlers; it is imported by BexAutoConfiguration and ordered before
 * BexHandlerConfiguration. None has a missing-bean condition, so another bean of the same type is
 * added alongside these rather than replacing them.
 */
@Configuration
@ConditionalOnBexEnabled
@ConditionalOnClass(value = MaskHandler.class)
public class BexMaskHandlerConfiguration {
	/**
	 * The bean names differ from the mask types. Lookup uses the reported type, such as "email"
	 * here, never the bean name.
	 */
	@Bean(value = "core-email-mask-handler")
	public EmailMaskHandler emailMaskHandler() {
		return new EmailMaskHandler();
	}

	@Bean(value = "core-id-card-mask-handler")
	public IdCardMaskHandler idCardMaskHandler() {
		return new IdCardMaskHandler();
	}

	@Bean(value = "core-bank-card-mask-handler")
	public BankCardMaskHandler bankCardMaskHandler() {
		return new BankCardMaskHandler();
	}

	@Bean(value = "core-bank-link-account-mask-handler")
	public BankLinkAccountMaskHandler bankLinkAccountMaskHandler() {
		return new BankLinkAccountMaskHandler();
	}

	@Bean(value = "core-chinese-name-mask-handler")
	public ChineseNameMaskHandler chineseNameMaskHandler() {
		return new ChineseNameMaskHandler();
	}

	@Bean(value = "core-mobile-mask-handler")
	public MobileMaskHandler mobileMaskHandler() {
		return new MobileMaskHandler();
	}

	@Bean(value = "core-telephone-mask-handler")
	public TelephoneMaskHandler telephoneMaskHandler() {
		return new TelephoneMaskHandler();
	}
}
