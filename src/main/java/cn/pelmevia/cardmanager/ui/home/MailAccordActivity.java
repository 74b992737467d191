/*
 * Shows a fixed service-agreement text in a scrolling-style content view, with a visible left
 * title button and a centred title taken from a string resource. The agreement is built at
 * creation time by appending paragraphs to one string, then set once on the text view. Leaving the
 * screen, through the left button or the Back key, calls finish() and then applies the same pair
 * of transition animations, so both exits look identical.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;

/**
 * <服务协议页面>
 */
public class MailAccordActivity extends Ka360Activity {

  /**
   * Everything happens here in a fixed order: layout, title bar buttons, agreement text.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before any findViewById call, or those lookups return null and the
    // casts and setters below fail.
    setContentView(R.layout.activity_accord_mail);
    TextView tv_content = (TextView) findViewById(R.id.tv_content);
    Button t_left = (Button) findViewById(R.id.t_left);
    // The left title button is made visible here, so the layout may keep it hidden by default for
    // other screens.
    t_left.setVisibility(View.VISIBLE);
    
    t_left.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View v) {
        // finish() comes before overridePendingTransition so the custom animations replace the
        // default closing transition for this exit.
        finish();
        overridePendingTransition(R.anim.tran_pre_in,R.anim.tran_pre_out);
      }
      
    });
    
    Button t_center = (Button) findViewById(R.id.t_center);
    t_center.setVisibility(View.VISIBLE);
    // The title text is read through ResourceUtils with the application context rather than set
    // directly by id; the result is whatever that helper returns for this string id.
    t_center.setText(ResourceUtils.getStrResource(getApplicationContext(),R.string.mail_add_card_accord_two));
    
    // The agreement is assembled by repeated += concatenation into one String; section breaks are
    // plain "\n" characters, and the two leading "\n\n" sequences give blank lines after the
    // opening paragraph.
    String strCont = "本协议系您（自然人或单一实体）授权云启信息服务公司（以下简称云启）通过自研软件整理您注册账户下“银行卡”信息归集的重要文件。\n\n";
    strCont+="云启在此特别提醒，用户（您）欲使用“卡360”服务，必须事先认真阅读本协议中各条款，包括免除或者限制云启责任的免责条款及对用户的权利限制。请您审阅本协议条款后（未成年人审阅时应得到法定监护人的陪同），如您不同意本协议条款及(或)云启随时对本协议条款的修改，您应不使用云启提供的服务“卡360”；如已经之前已经注册成为用户的则应主动注销“卡360”的服务。";
    strCont+="\n\n1．条款的确认和接受(1) 本协议下所称的服务条款或者条款系指：云启会不时发布的关于“卡360”的各种使用协议、规范、规则。云启有权对上述条款进行修改，云启对条款的修改和公布将在用户登陆处显著位子公布上述内容或提示。修改后的服务条款一旦在网页上公布即有效替代原来的服务条款，您在使用“卡360”时登陆、使用将视为默认同意条款的变更，这些服务条款可由云启随时更新，无须另行通知。如果您选择接受本条款，开通“卡360”，即表示您同意接受协议各项条件的约束。如果您不同意本服务条款，则不能获得使用本服务的权利。您若违反本条款规定，云启有权随时中止或终止您“卡360”的使用资格并保留追究相关法律责任的权利。";
    strCont+="\n（2）云启有权在必要时修改本协议条款，服务条款一旦发生变动，将会在重要页面上提示修改内容。如果不同意所改动的内容，用户可以主动注销其用户账号。如果用户继续享用本网站所提供的网络服务，则视为接受服务条款的变动。云启保留在任何时候自行决定对“卡360”及其相关功能的变更、升级、修改、转移的权利。云启进一步保留在“卡360”开发新功能、新服务的权利和提供相应的服务，除非本网站另有说明，否则仍适用本协议。";
    strCont+="\n（3）用户同意云启使用POP方式收取用户的账单邮件或使用WEB方式登陆邮箱设定转发规则并收取账单邮件。";

    strCont+="\n2．服务简介 ";
    strCont+="\n（1）“卡360”是云启运用网络收索、归集及存储服务系统，按照用户已同意的云启指定的服务条款，通过互联网络为用户提供远程数据存储、归集的服务。";

    strCont+="\n（2）云启有权在必要时修改本协议条款，服务条款一旦发生变动，将会在重要页面上提示修改内容。如果不同意所改动的内容，用户可以主动注销其用户账号。如果用户继续享用本网站所提供的网络服务，则视为接受服务条款的变动。云启保留在任何时候自行决定对卡360及其相关功能的变更、升级、修改、转移的权利。云启进一步保留在卡360开发新功能、新服务的权利和提供相应的服务，除非本网站另有说明，否则仍适用本协议。";

    strCont+="\n3．服务开通及终止";
    strCont+="\n（1） 用户接受云启指定的服务条款并完成相应的程序后，便成为“卡360”的合法用户。";

    strCont+="\n（2） 用户若有任何违反本协议或相关法规的规定，云启有权视用户的行为性质，在不事先通知用户的情况下，采取包括但不限于中断使用许可、限制使用、中止或终止“卡360”、追究法律责任等措施，若因此造成云启或他人损失的，用户应予赔偿。";
    strCont+="\n4．关于用户资料及隐私保护云启重视对用户的隐私保护，用户向云启提供身份的资料后，可能不时收到云启的消息推送、电子邮件及直销邮件，内含推广产品或服务等资料。若用户不想收到此等资料，请致函云启客服中心。";

    strCont+="\n（1）云启保证不对外公开或向未达成合作的第三方提供用户注册资料及用户在使用网络服务时提交“卡360”的非公开内容，但下列情况除外：";
    strCont+="\n(a)事先获得用户的明确授权；";
    strCont+="\n(b)根据有关的法律法规要求；";
    strCont+="\n(c)按照相关政府主管部门的要求；";
    strCont+="\n(d)为维护社会公众的利益；";
    strCont+="\n(e)为维护本网站或用户的合法权益；";
    strCont+="\n(f)不可抗力所导致的用户信息公开；";
    strCont+="\n(g)不能归咎于本站的客观情势，所导致的个人资料的公开；";
    strCont+="\n(h)由于本网站的硬件和软件的能力限制，所导致用户信息的公开；";
    strCont+="\n(i)本网站有充分理由相信用户信息的公开，符合本站和用户利益要求的。";
    strCont+="\n(f)不可抗力所导致的用户信息公开；（2）在不透露单个用户信息的前提下，云启有权对整个用户数据库进行分析并对用户数据库进行利用。";

    strCont+="\n（3）云启应在其网络系统内建立合理的安全体系，包括身份识别体系、内部安全防范体系，以使用户数据完整，并且保密。但用户了解并同意技术手段在不断更新，云启无法杜绝全部的非安全因素，但会及时更新体系，妥善维护网络及相关数据。";

    strCont+="\n5．用户的帐号，密码和安全性用户应妥善保管邮箱帐号和密码，同时对帐号和密码安全承担完全责任。每个用户都要对其“卡360”中的所有内容负完全责任。用户若发现有自己的邮箱帐号被他人非法使用或存在安全漏洞的情况，应立即通知云启。";

    strCont+="\n6．服务风险制度用户了解并确认“卡360”软件中可能包含由第三方提供的服务，云启只是为了用户的便利而提供功能模块，云启对第三方提供的服务不提供任何形式的保证，同时亦不对商业性的隐含担保，特定目的和不违反规定的适当担保作限制。包括：云启不担保服务一定能满足用户的要求，不担保服务不会中断，及对服务的及时性、安全性、出错或文件丢失的发生，不承担任何赔偿责任。使用“卡360”服务的用户自行承担全部风险。";

    strCont+="\n7、服务变更、中断或终止";
    strCont+="\n（1）如因系统维护或升级的需要而需暂停网络服务云启将尽可能事先进行通告。";
    strCont+="\n（2）云启有权判定您的行为是否符合云启有关要求，出现包括但不限于以下情形的，云启有权单方在不作通知的情况下终止对您提供的客户服务，由此产生的风险及责任由您自行承担。如造成云启损失的，您还应承担赔偿等责任：";
    strCont+="\n(a)用户提供的注册资料不真实；";
    strCont+="\n(b)用户违反本协议中规定的使用规则；";
    strCont+="\n(c)用户应按时足额向云启支付费用（前提如果需要支付费用）；";
    strCont+="\n(d)用户违反本协议其它规定，且自云启通知其纠正之日起10个工作日内仍未纠正的。";

    strCont+="\n（3）本协议的终止，意味着您在云启下属“卡360”服务的即时终止。即时起，云启将不保留您客户信息及对应服务。";
    strCont+="\n（4）本协议的终止并不能当然的被认为免除用户在本协议生效期间应履行的相关付款义务；并不意味着终止前所发生的未完成客户指令的撤销，也不能消除因终止前的交易所带来的法律后果。";
    strCont+="\n（5）云启保留在不事先通知用户的情况下随时中断或终止部分或全部网络服务的权利，对于所有服务的中断或终止而造成的任何损失，云启无需对用户或任何第三方承担任何责任。";

    strCont+="\n8、知识产权";
    strCont+="\n（1）云启对“卡360”软件拥有的著作权、商标权、商业秘密以及其他相关的知识产权，包括但不限于各种文档资料、软件、商标、FLASH、设计、图案、音像、摄影、动画、美术等。其它本协议中未经提及的权利亦由云启保留。";
    strCont+="\n（2）未经云启事先书面同意，用户不得为任何营利性或非营利性的目的自行实施、利用、转让或许可任何第三方实施、利用、转让上述知识产权。";

    strCont+="\n9、免责声明";
    strCont+="\n（1）云启不就通信系统或互联网的中断或无法运作、技术故障、计算机错误或病毒、信息损坏或丢失或其它在公司合理控制范围之外的原因而而产生的其他任何性质的破坏而向用户或任何第三方承担赔偿责任。";
    strCont+="\n（2）鉴于目前的技术条件云启不保证用户在使用本网站时在操作上不会中断或没有错误，不保证会纠正本网站所有缺陷，亦不保证本网站能满足用户的所有要求。";
    strCont+="\n（3）云启不担保其所提供的网络服务一定能满足用户的要求，也不担保网络服务不会中断，对网络服务的及时性、安全性、准确性也都不作担保。";
    strCont+="\n（4）用户明确同意其使用云启“卡360”软件所存在的风险将完全由其自己承担；因其使用本服务而产生的一切后果也由其自己承担，云启不对用户不承担任何责任。";
    strCont+="\n（5）用户在此同意云启在任何情况下都无需向用户或任何第三方在使用“卡360”时对其在传输或联络中的延迟、不准确、错误或疏漏及因此而致使的损害负责。";
    strCont+="\n（6）在所适用的法律允许的范围内，任何一方均无须就数据的丢失和/或损坏及任何间接的、附带的、特殊的、后果性的损失向另一方负责赔偿（包括但不限于损失的利润、业务的中断、商业信息的丢失、商誉损失或其它经济损失）。";
    strCont+="\n（7）双方承认本条款反映了双方就协商谈判达成的一致意见。双方均完全了解本条款的后果并进一步承认本条款的合理性。";
    strCont+="\n（8）如注册用户对本协议下所有涉及条款的理解发生争议的，云启有权解释相关条款。";
    strCont+="\n（9）如云启的系统发生故障影响到本服务的正常运行，云启承诺在第一时间内与相关单位配合，及时处理进行修复。但用户因此而产生的经济损失，云启不承担责任。此外，云启保留不经事先通知为维修保养、升级或其他目的暂停本服务任何部分的权利。";

    strCont+="\n10．适用法律本服务条款的解释，效力及纠纷的解决，适用于中华人民共和国大陆地区法律、法规。若用户和云启之间发生任何纠纷或争议，首先应友好协商解决，协商不成的，用户在此完全同意将纠纷或争议提交云启所在地杭州市西湖区人民法院管辖。";

    strCont+="\n11．其他用户对服务之任何部分或本服务条款的任何部分之意见及建议可通过客户服务部门与云启联系";

    strCont+="\n（完）";

    strCont+="\n\n云启";
    // The whole text is set once; nothing in this class changes it afterwards.
    tv_content.setText(strCont);
  }

  /**
   * Intercepts key events before they reach the views or the superclass, so Back is handled the
   * same way as the left button.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    boolean done;
    // Only the press (ACTION_DOWN) of Back is caught; the matching release and every other key
    // fall through to the superclass. Example: a Back press sends DOWN, which finishes here, then
    // UP, which goes to super.dispatchKeyEvent.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
        && event.getAction() == KeyEvent.ACTION_DOWN) {
      finish();
      overridePendingTransition(R.anim.tran_pre_in,R.anim.tran_pre_out);
      // Returning true marks the event consumed, so the default Back handling does not also run
      // and close the screen a second time.
      done = true;// 不再执行父类方法
    } else {
      // Other keys keep their normal dispatch, and its result is returned unchanged.
      done = super.dispatchKeyEvent(event);
    }
    return done;
  }
}
