/*
 * Checks the input rules behind the entry, registration and password forms by calling the
 * validators directly with samples that should pass and samples that should fail. It also drives
 * ForgetPasswordActivity under Robolectric to check the Resend countdown. The rule tests need no
 * account. The countdown test signs up an account, opens the screen, and reads the StandInServer
 * outbox to see that a fresh code goes out. Time is advanced by idling the main looper for
 * simulated seconds, so each assertion sits at an exact point in the countdown.
 */
package com.welranex.nques.user;

import static com.welranex.nques.user.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.welranex.core.utils.RegexUtils;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.testing.StandInServer;
import com.welranex.nques.user.entry.fragment.phone.PhoneAccessPresenter;
import com.welranex.nques.user.password.forget.ForgetPasswordActivity;
import com.welranex.nques.user.utils.PhoneInputUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The checks that entry, registration and passwords rest on. */
@RunWith(AppTestRunner.class)
public class UserRulesTest {

    /** A phone number as the phone page checks it: "+", region code and number, spaces as typed. */
    @Test
    public void phoneRule() {
        // The presenter is built with a null argument and only isPhoneValid is used. The accepted
        // sample is the "+86" region code followed by the number with typed spaces. A bare region
        // code is refused, and so is a number with four extra digits, so length is bounded from
        // above as well as below.
        PhoneAccessPresenter phone = new PhoneAccessPresenter(null);
        assertTrue(phone.isPhoneValid("+86139 0000 0001"));
        assertFalse(phone.isPhoneValid("+86"));
        assertFalse(phone.isPhoneValid("+86139 0000 0001 2345"));
        // verifyPhone refuses a letter among digits, without any region prefix.
        assertFalse(PhoneInputUtils.verifyPhone("139a"));
        // formatText regroups the digits however the spaces were typed. "1390000 00012" becomes
        // groups of three, four, four and the one digit left over.
        assertEquals("139 0000 0001 2", PhoneInputUtils.formatText("1390000 00012"));
    }

    @Test
    public void emailRule() {
        // Dots and a plus tag in the local part are accepted. A domain without a dot is refused,
        // and so is a space in the local part.
        assertTrue(RegexUtils.checkEmail("first.last+tag@mail.example.org"));
        assertFalse(RegexUtils.checkEmail("user@example"));
        assertFalse(RegexUtils.checkEmail("two words@example.org"));
    }

    /** 8 to 20 visible characters holding a letter and a digit; each refusal says why. */
    @Test
    public void passwordRule() {
        assertTrue(RegexUtils.checkPassword("letters123").isOk);
        // The six-character sample fails on length, and its reason text must name the minimum of
        // 8, so the message is checked and not only the flag.
        RegexUtils.CheckResult shortOne = RegexUtils.checkPassword("abc123");
        assertFalse(shortOne.isOk);
        assertTrue(shortOne.reason.contains("8"));
        // A space, a missing digit and 21 characters are each refused. The 21-character sample
        // also holds no letter, so it breaks two parts of the rule at once.
        assertFalse(RegexUtils.checkPassword("with space1").isOk);
        assertFalse(RegexUtils.checkPassword("lettersonly").isOk);
        assertFalse(RegexUtils.checkPassword("123456789012345678901").isOk);
    }

    /** After a code is sent, Resend counts down a minute, then is offered again and sends a new code. */
    @Test
    public void resendCountsDownAMinute() {
        Accounts.Account account = Accounts.signUp("count1234");
        // The account number passed is the user name without its first three characters, with "86"
        // as extra info. setup() runs the activity up to resumed, and the code request it starts
        // is what disables Resend.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class)
                .putExtra("INTENT_KEY_LOGIN_TYPE", 0)
                .putExtra("INTENT_KEY_LOGIN_ACCOUNT", account.userName.substring(3))
                .putExtra("INTENT_KEY_LOGIN_EXTRA_INFO", "86");
        Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
        // Waiting until the button is disabled means the first code was sent and the countdown has
        // begun.
        UserSteps.waitFor(null, () -> !forget.findViewById(R.id.btn_resend).isEnabled());
        // When first read, the label shows the countdown string at 59.
        assertEquals(forget.getString(R.string.resend_with_count_down, 59), text(forget, R.id.btn_resend));
        // The outbox size is recorded now so that the final check looks only at the message Resend
        // sends.
        int sent = StandInServer.get().outbox().size();

        // After 59 simulated seconds the button is still disabled. One more second re-enables it
        // with the plain Resend label, so the countdown ends between the 59th and 60th second
        // after the label was first read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(forget.findViewById(R.id.btn_resend).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(forget.getString(R.string.resend), text(forget, R.id.btn_resend));
        UserSteps.click(forget, R.id.btn_resend);
        // The new message is the first entry past the recorded size. It goes to the full user
        // name, including the prefix that the intent extra left out.
        UserSteps.waitFor(null, () -> StandInServer.get().outbox().size() > sent);
        assertEquals(account.userName, StandInServer.get().outbox().get(sent).to);
    }
}
