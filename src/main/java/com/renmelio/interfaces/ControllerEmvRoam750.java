package com.renmelio.interfaces;

import android.app.Activity;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.enums.TypeTransaction;
import com.renmelio.acquiring.network.response.enums.AppIdType;
import com.renmelio.acquiring.network.response.objects.AppId;
import com.renmelio.acquiring.network.response.objects.ContactlessLimit;
import com.renmelio.interfaces.initroamlist.ControllerInitAidList;
import com.renmelio.log.error.ErrorLogHandler;
import com.renmelio.util.ApidKeyUtil;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.roam.roamreaderunifiedapi.data.PublicKey;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the reader configuration for one transaction: the contact AID set, the contactless AID
 * set, the public key list and three tag lists. Each call rebuilds all of them from scratch, so
 * nothing carries over between calls.
 */
public class ControllerEmvRoam750 extends ControllerPrototype {
    private TypeTransaction typeTransaction;

    Set<ApplicationIdentifier> aidsSet;
    Set<ApplicationIdentifier> contactlessAIDSet;
    List<Parameter> amountDOLList;
    List<Parameter> onlineDOLList;
    List<Parameter> responseDOLList;
    private List<PublicKey> publicKeyList;
    private Activity context;
    private ErrorLogHandler errorLogApplicationIdHandler;
    private boolean flagkeyApid = false;
    private boolean flagContactAidSet = false;
    private boolean flagContactLessAidSet = false;

    /**
     * Sources are applied in a fixed order, and each later one replaces the earlier result. First
     * come the built-in defaults (kept only when publicKeyDefault is true), then the app ids of
     * the matching entry in Config.readers, then the sets stored in preferences. typeTransaction
     * and context must be set before this runs, because the reader branch and the preference
     * lookups both read them.
     */
    private void initializeCommandList() {
        TypeTransaction typeTransaction1 = this.typeTransaction;
        // True only for PAYMENT. RETURN, any other type and a null type all leave it false.
        boolean DebitIccBool = false;
        if (typeTransaction1 == TypeTransaction.PAYMENT) {
            DebitIccBool = true;
        } else if (typeTransaction1 == TypeTransaction.RETURN) {
            DebitIccBool = false;
        }
        /// add contactLess AID list
        contactlessAIDSet = new ControllerInitAidList().getControllerInitAidList();
        flagContactAidSet = true;
        flagContactLessAidSet = true;
        aidsSet = new HashSet<>();
        // A HashSet does not keep insertion order. Repeated entries collapse only as far as
        // ApplicationIdentifier's equals allows.
        aidsSet.add(new ApplicationIdentifier("A000000004", "1010", "0002", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000042", "1010", "3033", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000004", "9999", "3033", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000004", "3060", "0002", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000004", "6000", "3033", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000003", "1010", "008C", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000003", "2010", "008C", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000003", "3010", "008C", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000003", "2020", "3033", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000003", "8010", "3033", "3031", "00", "01"));
        aidsSet.add(new ApplicationIdentifier("A000000225", "2306", "3033", "3031", "00", "01"));

        // When this is false, both default sets are discarded and both flags are cleared. The sets
        // then stay null unless a reader entry or preferences supply AIDs. The reader branch below
        // refills the sets without touching these flags; only the preference lookups set them back
        // to true.
        boolean publicKeyDefault = BaseAppUtils.getBoolValue("publicKeyDefault");
        if (publicKeyDefault) {
            // This extra entry is added only in the default branch. It never reaches the sets
            // built from reader app ids or from preferences.
            aidsSet.add(new ApplicationIdentifier("A000000025", "01", "3033", "3031", "00", "01"));
        } else {
            aidsSet = null;
            flagContactAidSet = false;
            contactlessAIDSet = null;
            flagContactLessAidSet = false;
        }

        // The key list is built on every call, whatever publicKeyDefault and the reader or
        // preference sources hold. Entries stay in the order they are added.
        publicKeyList = new ArrayList<>();
        publicKeyList.add(new PublicKey("A000000003", "07", "A89F25A56FA6DA258C8CA8B40427D927B4A1EB4D7EA326BBB12F97DED70AE5E4480FC9C5E8A972177110A1CC318D06D2F8F5C4844AC5FA79A4DC470BB11ED635699C17081B90F1B984F12E92C1C529276D8AF8EC7F28492097D8CD5BECEA16FE4088F6CFAB4A1B42328A1B996F9278B0B7E3311CA5EF856C2F888474B83612A82E4E00D0CD4069A6783140433D50725F", "03"));
        publicKeyList.add(new PublicKey("A000000003", "08", "D9FD6ED75D51D0E30664BD157023EAA1FFA871E4DA65672B863D255E81E137A51DE4F72BCC9E44ACE12127F87E263D3AF9DD9CF35CA4A7B01E907000BA85D24954C2FCA3074825DDD4C0C8F186CB020F683E02F2DEAD3969133F06F7845166ACEB57CA0FC2603445469811D293BFEFBAFAB57631B3DD91E796BF850A25012F1AE38F05AA5C4D6D03B1DC2E568612785938BBC9B3CD3A910C1DA55A5A9218ACE0F7A21287752682F15832A678D6E1ED0B", "03"));
        publicKeyList.add(new PublicKey("A000000003", "09", "9D912248DE0A4E39C1A7DDE3F6D2588992C1A4095AFBD1824D1BA74847F2BC4926D2EFD904B4B54954CD189A54C5D1179654F8F9B0D2AB5F0357EB642FEDA95D3912C6576945FAB897E7062CAA44A4AA06B8FE6E3DBA18AF6AE3738E30429EE9BE03427C9D64F695FA8CAB4BFE376853EA34AD1D76BFCAD15908C077FFE6DC5521ECEF5D278A96E26F57359FFAEDA19434B937F1AD999DC5C41EB11935B44C18100E857F431A4A5A6BB65114F174C2D7B59FDF237D6BB1DD0916E644D709DED56481477C75D95CDD68254615F7740EC07F330AC5D67BCD75BF23D28A140826C026DBDE971A37CD3EF9B8DF644AC385010501EFC6509D7A41", "03"));
        publicKeyList.add(new PublicKey("A000000003", "92", "996AF56F569187D09293C14810450ED8EE3357397B18A2458EFAA92DA3B6DF6514EC060195318FD43BE9B8F0CC669E3F844057CBDDF8BDA191BB64473BC8DC9A730DB8F6B4EDE3924186FFD9B8C7735789C23A36BA0B8AF65372EB57EA5D89E7D14E9C7B6B557460F10885DA16AC923F15AF3758F0F03EBD3C5C2C949CBA306DB44E6A2C076C5F67E281D7EF56785DC4D75945E491F01918800A9E2DC66F60080566CE0DAF8D17EAD46AD8E30A247C9F", "03"));
        publicKeyList.add(new PublicKey("A000000003", "94", "ACD2B12302EE644F3F835ABD1FC7A6F62CCE48FFEC622AA8EF062BEF6FB8BA8BC68BBF6AB5870EED579BC3973E121303D34841A796D6DCBC41DBF9E52C4609795C0CCF7EE86FA1D5CB041071ED2C51D2202F63F1156C58A92D38BC60BDF424E1776E2BC9648078A03B36FB554375FC53D57C73F5160EA59F3AFC5398EC7B67758D65C9BFF7828B6B82D4BE124A416AB7301914311EA462C19F771F31B3B57336000DFF732D3B83DE07052D730354D297BEC72871DCCF0E193F171ABA27EE464C6A97690943D59BDABB2A27EB71CEEBDAFA1176046478FD62FEC452D5CA393296530AA3F41927ADFE434A2DF2AE3054F8840657A26E0FC617", "03"));
        publicKeyList.add(new PublicKey("A000000003", "95", "BE9E1FA5E9A803852999C4AB432DB28600DCD9DAB76DFAAA47355A0FE37B1508AC6BF38860D3C6C2E5B12A3CAAF2A7005A7241EBAA7771112C74CF9A0634652FBCA0E5980C54A64761EA101A114E0F0B5572ADD57D010B7C9C887E104CA4EE1272DA66D997B9A90B5A6D624AB6C57E73C8F919000EB5F684898EF8C3DBEFB330C62660BED88EA78E909AFF05F6DA627B", "03"));
        publicKeyList.add(new PublicKey("A000000003", "99", "AB79FCC9520896967E776E64444E5DCDD6E13611874F3985722520425295EEA4BD0C2781DE7F31CD3D041F565F747306EED62954B17EDABA3A6C5B85A1DE1BEB9A34141AF38FCF8279C9DEA0D5A6710D08DB4124F041945587E20359BAB47B7575AD94262D4B25F264AF33DEDCF28E09615E937DE32EDC03C54445FE7E382777", "03"));
        publicKeyList.add(new PublicKey("A000000003", "88", "BFAEA0F659C8955A71EE525B7F9C9AEEDB1637A4050E46CA452EEEA52B01FFF3AEFAB46F477A261D74D09A8BF73E8FD6028B98137904B93F8B8259585A9E64B2EE0EE7F13798564A8F6800FFB99BC15EB48D9061E4EEC5F12A1598B1F30EF9398D09118EFF08A8942B94831A85B34C3F42BCDCCE3F336606A415DCFF5B9D1CFF37D1BE15D59D3C352E5726DA819F0CDB", "03"));

        publicKeyList.add(new PublicKey("A000000004", "04", "A6DA428387A502D7DDFB7A74D3F412BE762627197B25435B7A81716A700157DDD06F7CC99D6CA28C2470527E2C03616B9C59217357C2674F583B3BA5C7DCF2838692D023E3562420B4615C439CA97C44DC9A249CFCE7B3BFB22F68228C3AF13329AA4A613CF8DD853502373D62E49AB256D2BC17120E54AEDCED6D96A4287ACC5C04677D4A5A320DB8BEE2F775E5FEC5", "03"));
        publicKeyList.add(new PublicKey("A000000004", "05", "B8048ABC30C90D976336543E3FD7091C8FE4800DF820ED55E7E94813ED00555B573FECA3D84AF6131A651D66CFF4284FB13B635EDD0EE40176D8BF04B7FD1C7BACF9AC7327DFAA8AA72D10DB3B8E70B2DDD811CB4196525EA386ACC33C0D9D4575916469C4E4F53E8E1C912CC618CB22DDE7C3568E90022E6BBA770202E4522A2DD623D180E215BD1D1507FE3DC90CA310D27B3EFCCD8F83DE3052CAD1E48938C68D095AAC91B5F37E28BB49EC7ED597", "03"));
        publicKeyList.add(new PublicKey("A000000004", "06", "CB26FC830B43785B2BCE37C81ED334622F9622F4C89AAE641046B2353433883F307FB7C974162DA72F7A4EC75D9D657336865B8D3023D3D645667625C9A07A6B7A137CF0C64198AE38FC238006FB2603F41F4F3BB9DA1347270F2F5D8C606E420958C5F7D50A71DE30142F70DE468889B5E3A08695B938A50FC980393A9CBCE44AD2D64F630BB33AD3F5F5FD495D31F37818C1D94071342E07F1BEC2194F6035BA5DED3936500EB82DFDA6E8AFB655B1EF3D0D7EBF86B66DD9F29F6B1D324FE8B26CE38AB2013DD13F611E7A594D675C4432350EA244CC34F3873CBA06592987A1D7E852ADC22EF5A2EE28132031E48F74037E3B34AB747F", "03"));

        publicKeyList.add(new PublicKey("A000000004", "EF", "A191CB87473F29349B5D60A88B3EAEE0973AA6F1A082F358D849FDDFF9C091F899EDA9792CAF09EF28F5D22404B88A2293EEBBC1949C43BEA4D60CFD879A1539544E09E0F09F60F065B2BF2A13ECC705F3D468B9D33AE77AD9D3F19CA40F23DCF5EB7C04DC8F69EBA565B1EBCB4686CD274785530FF6F6E9EE43AA43FDB02CE00DAEC15C7B8FD6A9B394BABA419D3F6DC85E16569BE8E76989688EFEA2DF22FF7D35C043338DEAA982A02B866DE5328519EBBCD6F03CDD686673847F84DB651AB86C28CF1462562C577B853564A290C8556D818531268D25CC98A4CC6A0BDFFFDA2DCCA3A94C998559E307FDDF915006D9A987B07DDAEB3B", "03"));
        publicKeyList.add(new PublicKey("A000000004", "F1", "A0DCF4BDE19C3546B4B6F0414D174DDE294AABBB828C5A834D73AAE27C99B0B053A90278007239B6459FF0BBCD7B4B9C6C50AC02CE91368DA1BD21AAEADBC65347337D89B68F5C99A09D05BE02DD1F8C5BA20E2F13FB2A27C41D3F85CAD5CF6668E75851EC66EDBF98851FD4E42C44C1D59F5984703B27D5B9F21B8FA0D93279FBBF69E090642909C9EA27F898959541AA6757F5F624104F6E1D3A9532F2A6E51515AEAD1B43B3D7835088A2FAFA7BE7", "03"));
        publicKeyList.add(new PublicKey("A000000004", "F3", "98F0C770F23864C2E766DF02D1E833DFF4FFE92D696E1642F0A88C5694C6479D16DB1537BFE29E4FDC6E6E8AFD1B0EB7EA0124723C333179BF19E93F10658B2F776E829E87DAEDA9C94A8B3382199A350C077977C97AFF08FD11310AC950A72C3CA5002EF513FCCC286E646E3C5387535D509514B3B326E1234F9CB48C36DDD44B416D23654034A66F403BA511C5EFA3", "03"));
        publicKeyList.add(new PublicKey("A000000004", "F8", "A1F5E1C9BD8650BD43AB6EE56B891EF7459C0A24FA84F9127D1A6C79D4930F6DB1852E2510F18B61CD354DB83A356BD190B88AB8DF04284D02A4204A7B6CB7C5551977A9B36379CA3DE1A08E69F301C95CC1C20506959275F41723DD5D2925290579E5A95B0DF6323FC8E9273D6F849198C4996209166D9BFC973C361CC826E1", "03"));
        publicKeyList.add(new PublicKey("A000000004", "FF", "B855CC64313AF99C453D181642EE7DD21A67D0FF50C61FE213BCDC18AFBCD07722EFDD2594EFDC227DA3DA23ADCC90E3FA907453ACC954C47323BEDCF8D4862C457D25F47B16D7C3502BE081913E5B0482D838484065DA5F6659E00A9E5D570ADA1EC6AF8C57960075119581FC81468D", "03"));

        publicKeyList.add(new PublicKey("A000000004", "FA", "A90FCD55AA2D5D9963E35ED0F440177699832F49C6BAB15CDAE5794BE93F934D4462D5D12762E48C38BA83D8445DEAA74195A301A102B2F114EADA0D180EE5E7A5C73E0C4E11F67A43DDAB5D55683B1474CC0627F44B8D3088A492FFAADAD4F42422D0E7013536C3C49AD3D0FAE96459B0F6B1B6056538A3D6D44640F94467B108867DEC40FAAECD740C00E2B7A8852D", "03"));
        publicKeyList.add(new PublicKey("A000000004", "FE", "A653EAC1C0F786C8724F737F172997D63D1C3251C44402049B865BAE877D0F398CBFBE8A6035E24AFA086BEFDE9351E54B95708EE672F0968BCD50DCE40F783322B2ABA04EF137EF18ABF03C7DBC5813AEAEF3AA7797BA15DF7D5BA1CBAF7FD520B5A482D8D3FEE105077871113E23A49AF3926554A70FE10ED728CF793B62A1", "03"));

        publicKeyList.add(new PublicKey("A000000025", "10", "CF98DFEDB3D3727965EE7797723355E0751C81D2D3DF4D18EBAB9FB9D49F38C8C4A826B99DC9DEA3F01043D4BF22AC3550E2962A59639B1332156422F788B9C16D40135EFD1BA94147750575E636B6EBC618734C91C1D1BF3EDC2A46A43901668E0FFC136774080E888044F6A1E65DC9AAA8928DACBEB0DB55EA3514686C6A732CEF55EE27CF877F110652694A0E3484C855D882AE191674E25C296205BBB599455176FDD7BBC549F27BA5FE35336F7E29E68D783973199436633C67EE5A680F05160ED12D1665EC83D1997F10FD05BBDBF9433E8F797AEE3E9F02A34228ACE927ABE62B8B9281AD08D3DF5C7379685045D7BA5FCDE58637", "03"));
        publicKeyList.add(new PublicKey("A000000025", "0E", "AA94A8C6DAD24F9BA56A27C09B01020819568B81A026BE9FD0A3416CA9A71166ED5084ED91CED47DD457DB7E6CBCD53E560BC5DF48ABC380993B6D549F5196CFA77DFB20A0296188E969A2772E8C4141665F8BB2516BA2C7B5FC91F8DA04E8D512EB0F6411516FB86FC021CE7E969DA94D33937909A53A57F907C40C22009DA7532CB3BE509AE173B39AD6A01BA5BB85", "03"));
        publicKeyList.add(new PublicKey("A000000025", "0F", "C8D5AC27A5E1FB89978C7C6479AF993AB3800EB243996FBB2AE26B67B23AC482C4B746005A51AFA7D2D83E894F591A2357B30F85B85627FF15DA12290F70F05766552BA11AD34B7109FA49DE29DCB0109670875A17EA95549E92347B948AA1F045756DE56B707E3863E59A6CBE99C1272EF65FB66CBB4CFF070F36029DD76218B21242645B51CA752AF37E70BE1A84FF31079DC0048E928883EC4FADD497A719385C2BBBEBC5A66AA5E5655D18034EC5", "03"));
        publicKeyList.add(new PublicKey("A000000025", "03", "B0C2C6E2A6386933CD17C239496BF48C57E389164F2A96BFF133439AE8A77B20498BD4DC6959AB0C2D05D0723AF3668901937B674E5A2FA92DDD5E78EA9D75D79620173CC269B35F463B3D4AAFF2794F92E6C7A3FB95325D8AB95960C3066BE548087BCB6CE12688144A8B4A66228AE4659C634C99E36011584C095082A3A3E3", "03"));
        publicKeyList.add(new PublicKey("A000000004", "F1", "C4BC12801C975A0F13F81290D953313BB0ACB341458E8A07C77DDE0DA558C27886FE29C289C6E3480F6C6B39563F1E63E17C2E80C7A4C16CC9E9BDBC5A9BB5806EE983059643C5351A990A6938F616D828E7CB865016B16CF6809087D568C7874DBA67785600B64F1E148187DC75BC3FD30FDA63C5FC9E91C6958CE2986CD0FA3354D62AE00E5CDD144C220A228DA7C948918DEE92AD3DB69326600865A4229963E3FB94D9E79AC4350AC9ED44274EBD", "03"));

        // A new handler is made on each call. It is passed only to the second contactless
        // preference lookup.
        errorLogApplicationIdHandler = new ErrorLogHandler();

        // Stays null unless a matching reader has at least one contactless app id. It then holds
        // that reader's capabilities for the current transaction type, and the contactless
        // preference lookup below receives it.
        String str = null;
        // AIDs configured for the current reader replace the default ones
        if (Config.readers != null && Config.readerNumber != null) {
            // Every reader whose name equals readerNumber is processed, not only the first. With
            // several matches, the last one sets the PIN key and check value, and the last one
            // with app ids sets the AID sets.
            for (int i = 0; i < Config.readers.size(); i++) {
                if (Config.readers.get(i).getReaderName().equals(Config.readerNumber)) {
                    // The PIN key and check value are copied even when this reader has no app ids.
                    Config.keyTpk = Config.readers.get(i).getTerminalPinKey();
                    Config.keyKcv = Config.readers.get(i).getKeyCheckValue();
                    // A null or empty app id list leaves the sets as they were, either the
                    // defaults or null.
                    if (Config.readers.get(i).getAppIds() != null && !Config.readers.get(i).getAppIds().isEmpty()) {
                        // Both sets are replaced together. A reader with only contact or only
                        // contactless app ids therefore leaves the other set empty rather than
                        // null or at its defaults.
                        aidsSet = null;
                        contactlessAIDSet = null;
                        aidsSet = new HashSet<>();
                        contactlessAIDSet = new HashSet<>();

                        for (int j = 0; j < Config.readers.get(i).getAppIds().size(); j++) {
                            AppId appId = Config.readers.get(i).getAppIds().get(j);
                            if (appId != null) {
                                // Only CONTACTLESS goes to the contactless set. Every other type,
                                // including a null type, goes to the contact set.
                                if (AppIdType.CONTACTLESS == appId.getType()) {
                                    List<ContactlessLimit> contactlessLimit = Config.readers.get(i).getContactlessLimits();

                                    // Any non-PAYMENT transaction takes the refund capabilities.
                                    if (typeTransaction == TypeTransaction.PAYMENT) {
                                        str = Config.readers.get(i).getTerminalCapabilities();
                                    } else {
                                        str = Config.readers.get(i).getTerminalCapabilitiesForRefund();
                                    }
                                    // A null result means this app id is left out of the set.
                                    ApplicationIdentifier applicationIdentifier = ApidKeyUtil.getInstallApidList(appId, contactlessLimit, true, DebitIccBool, typeTransaction, null, str);
                                    if (applicationIdentifier != null) {
                                        contactlessAIDSet.add(applicationIdentifier);
                                    }
                                } else {
                                    ApplicationIdentifier applicationIdentifier = ApidKeyUtil.getInstallApidList(appId, null, false, DebitIccBool, typeTransaction, null, null);
                                    if (applicationIdentifier != null) {
                                        aidsSet.add(applicationIdentifier);
                                    }
                                }
                                // Set as soon as any non-null app id is seen, even if the
                                // conversion above returned null. Nothing in this method sets it
                                // back to false.
                                flagkeyApid = true;
                            }
                        }
                        // Runs once per matching reader with app ids, after both sets for that
                        // reader are filled.
                        ApidKeyUtil.ReconciliationKeyApid(Config.readerNumber, context, "Init");
                    }
                }
            }
        }
        // AIDs stored in preferences take precedence
        if (ApidKeyUtil.getKeyApidFromPrefs(context, false, DebitIccBool, typeTransaction, null, null) != null) {
            // A stored contact set wins over both the defaults and the reader app ids. The lookup
            // is made again here, and this second result is the one kept.
            aidsSet = ApidKeyUtil.getKeyApidFromPrefs(context, false, DebitIccBool, typeTransaction, null, null);
            flagContactAidSet = true;
        }
        // A stored contactless set likewise wins over the earlier sources. str is passed through,
        // so it is null when no reader supplied contactless capabilities.
        if (ApidKeyUtil.getKeyApidFromPrefs(context, true, DebitIccBool, typeTransaction, null, str) != null) {
            contactlessAIDSet = ApidKeyUtil.getKeyApidFromPrefs(context, true, DebitIccBool,
                    typeTransaction, errorLogApplicationIdHandler, str);
            flagContactLessAidSet = true;
        }

        // Tags for the amount stage. The list is recreated on each call, so entries never pile up
        // across transactions.
        amountDOLList = new ArrayList<>();
        amountDOLList.add(Parameter.KSN);               // KSN
        amountDOLList.add(Parameter.CardHolderName);    // 5F20
        amountDOLList.add(Parameter.Track2EquivalentData);    // 57
        amountDOLList.add(Parameter.PANSequenceNumber);    // 5F34
        amountDOLList.add(Parameter.ApplicationExpirationDate);         // 5F24  date (y y m m d d)
        amountDOLList.add(Parameter.ApplicationEffectiveDate);          // 5F25
        amountDOLList.add(Parameter.ApplicationIdentifier);             // 4F
        amountDOLList.add(Parameter.ApplicationLabel);                  // 50
        // Tags without a named constant are looked up by their numeric tag value.
        amountDOLList.add(Parameter.getEnum(0x8C));                    // [8C]
        amountDOLList.add(Parameter.getEnum(0x9F10));                    // [9F10]
        amountDOLList.add(Parameter.ApplicationCryptogram);             // [9F26] Application Cryptogram
        amountDOLList.add(Parameter.CryptogramInformationData);         // [9F27] Cryptogram Information Data
        amountDOLList.add(Parameter.UnpredictableNumber);               // [9F37] Unpredictable Number
        amountDOLList.add(Parameter.CardholderVerificationMethodResult);//[9F34]
        amountDOLList.add(Parameter.IssuerApplicationData);             // [9F10]
        amountDOLList.add(Parameter.ApplicationTransactionCounter);     // [9F36]
        amountDOLList.add(Parameter.TransactionStatusInformation);      // [9B]
        amountDOLList.add(Parameter.getEnum(0x82));                     // [82]
        amountDOLList.add(Parameter.getEnum(0x84));                     // [84]
        amountDOLList.add(Parameter.TerminalVerificationResults);       // [95]
        amountDOLList.add(Parameter.TerminalType);              // [9F35]
        amountDOLList.add(Parameter.TerminalApplicationIdentifier);           // 9F06
        amountDOLList.add(Parameter.ApplicationVersionNumber);
        amountDOLList.add(Parameter.PAN);
        amountDOLList.add(Parameter.TransactionPersonalIdentificationNumberData); // [99]
        amountDOLList.add(Parameter.InterfaceDeviceSerialNumber);
        amountDOLList.add(Parameter.CVMOUTresult);
        amountDOLList.add(Parameter.ContactlessInformationOut);
        amountDOLList.add(Parameter.TerminalCapabilities);
        amountDOLList.add(Parameter.OnlinePINBlock);
        amountDOLList.add(Parameter.AuthorizationResponseCode);

        // Tags for the online stage. Order follows the add calls.
        onlineDOLList = new ArrayList<>();
        onlineDOLList.add(Parameter.KSN);               // KSN
        onlineDOLList.add(Parameter.PAN);    // [5A]
        onlineDOLList.add(Parameter.ApplicationExpirationDate);         // 5F24  date (y y m m d d)
        onlineDOLList.add(Parameter.ApplicationEffectiveDate);          // 5F25
        onlineDOLList.add(Parameter.ApplicationIdentifier);             // 4F
        onlineDOLList.add(Parameter.IssuerApplicationData);             // [9F10]
        onlineDOLList.add(Parameter.PANSequenceNumber);    // 5F34
        onlineDOLList.add(Parameter.ApplicationLabel);                  // 50
        onlineDOLList.add(Parameter.getEnum(0x8C));                    // [8C]
        onlineDOLList.add(Parameter.getEnum(0x9F10));                    // [9F10]
        onlineDOLList.add(Parameter.Track2EquivalentData);  // 57
        onlineDOLList.add(Parameter.ApplicationCryptogram);             // [9F26] Application Cryptogram
        onlineDOLList.add(Parameter.CryptogramInformationData);         // [9F27] Cryptogram Information Data
        onlineDOLList.add(Parameter.TransactionStatusInformation);      // [9B]
        onlineDOLList.add(Parameter.getEnum(0x82));                     // [82]
        onlineDOLList.add(Parameter.getEnum(0x84));                     // [84]
        onlineDOLList.add(Parameter.TerminalVerificationResults);       // [95]
        onlineDOLList.add(Parameter.ApplicationTransactionCounter);     // [9F36]
        onlineDOLList.add(Parameter.UnpredictableNumber);               // [9F37] Unpredictable Number
        onlineDOLList.add(Parameter.TerminalType);              // [9F35]
        onlineDOLList.add(Parameter.InterfaceDeviceSerialNumber);
        // Looked up by numeric tag, like the other getEnum entries.
        onlineDOLList.add(Parameter.getEnum(0xDF4F)); // [DF4F]
        onlineDOLList.add(Parameter.TransactionPersonalIdentificationNumberData); // [99]
        onlineDOLList.add(Parameter.CardholderVerificationMethodResult);//[9F34]
        onlineDOLList.add(Parameter.CVMOUTresult);
        onlineDOLList.add(Parameter.ContactlessInformationOut);
        onlineDOLList.add(Parameter.TerminalCapabilities);
        onlineDOLList.add(Parameter.OnlinePINBlock);
        onlineDOLList.add(Parameter.AuthorizationResponseCode);

        // Tags for the response stage. This is the only list that also asks for
        // TransactionSequenceCounter.
        responseDOLList = new ArrayList<>();
        responseDOLList.add(Parameter.KSN);               // KSN
        responseDOLList.add(Parameter.CVMOUTresult);
        responseDOLList.add(Parameter.PANSequenceNumber);    // 5F34
        responseDOLList.add(Parameter.ApplicationLabel);                  // 50
        responseDOLList.add(Parameter.TerminalVerificationResults);            //[95]
        responseDOLList.add(Parameter.TransactionStatusInformation);      // [9B]
        responseDOLList.add(Parameter.Track2EquivalentData);  // 57
        responseDOLList.add(Parameter.ApplicationCryptogram);
        responseDOLList.add(Parameter.CryptogramInformationData);         // [9F27] Cryptogram Information Data
        responseDOLList.add(Parameter.IssuerApplicationData);             // [9F10]
        responseDOLList.add(Parameter.UnpredictableNumber);
        responseDOLList.add(Parameter.ApplicationTransactionCounter);
        responseDOLList.add(Parameter.CardholderVerificationMethodResult);
        responseDOLList.add(Parameter.TerminalType);
        responseDOLList.add(Parameter.TransactionSequenceCounter);
        responseDOLList.add(Parameter.CardHolderName);   // [5F20]
        responseDOLList.add(Parameter.getEnum(0x4F)); // [4F] AID
        responseDOLList.add(Parameter.getEnum(0x82));                     // [82]
        responseDOLList.add(Parameter.getEnum(0x84));                     // [84]
        responseDOLList.add(Parameter.InterfaceDeviceSerialNumber);
        responseDOLList.add(Parameter.TransactionPersonalIdentificationNumberData); // [99]
        responseDOLList.add(Parameter.ContactlessInformationOut);
        responseDOLList.add(Parameter.TerminalCapabilities);
        responseDOLList.add(Parameter.OnlinePINBlock);
        responseDOLList.add(Parameter.AuthorizationResponseCode);

    }
}
