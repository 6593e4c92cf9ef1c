/*
 * Maps integer command codes to screens or actions, and maps the user's choice on the top screen
 * back to a next command. dispatch opens the screen for a command: it usually loads a form by id,
 * fills it from numbered Resources slots and pushes it on ScreenStack, or it hands a request to
 * GameTasks and leaves a screen from Messages on top. advance reads the top form's id, title,
 * choice and selected item data, runs the handler for that id, and turns the result into staying
 * put, a pop, a new dispatch or the form's own okAction. popScreen frees the slots a screen used,
 * chosen by the top screen's id, then removes the last form from the screen vector in slot 1215.
 * The methods share state only through static helpers, so a slot written by one dispatch case is
 * often read by the advance case or cleared by the popScreen case with the same number, as with
 * 26, 63 and 96.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Processes commands according to the current context.
 */
public final class CommandDispatcher {

    /** Input engine owned by this dispatcher. */
    private Inputs engine;

    /** The most recently created dispatcher. */
    private static CommandDispatcher instance;

    /**
     * Creates a UI dispatcher with default values.
     */
    public CommandDispatcher() {
        // Each dispatcher builds its own Inputs engine here. The engine reaches Inputs only when
        // attachEngine runs, and that method reads it through the static instance, so the
        // dispatcher created last decides which engine gets attached.
        engine = new Inputs();
        // Storing this in the static field is what lets the static attachEngine reach an instance
        // member. A second construction replaces the first one. Calling attachEngine before any
        // dispatcher exists dereferences a null field and throws NullPointerException.
        instance = this;
    }

    /**
     * Runs the given command. While the command is already on the screen stack, or a media screen
     * is open, the top screen is closed first.
     *
     * @param command processed command
     * @see #advance()
     */
    public static final void dispatch(int command) {
        // Input is cancelled and the busy flag raised once per call, before the loop. Closing
        // several screens in the loop below therefore does not repeat these two steps.
        Inputs.cancelInput();
        Inputs.busy = true;
        // Each pass either reaches the switch and returns, or closes exactly one screen with
        // popScreen and runs both tests again. For example, if ScreenStack.contains(command) stays
        // true for two passes, two screens are popped, and the third pass reaches the switch.
        while (true) {
            if (!ScreenStack.contains(command)) {
                // Slot 1215 is the same vector that popScreen shrinks from its end. The scan runs
                // from the last index down to 0 and stops at the first form whose layoutMode is 7
                // or 8. An empty vector leaves mediaShown false, so the switch runs.
                Vector screens = Resources.getVector(1215);
                boolean mediaShown = false;
                for (int i = screens.size(); --i >= 0;) {
                    int type = ((Form) screens.elementAt(i)).layoutMode;
                    if (type == 8 || type == 7) {
                        mediaShown = true;
                        break;
                    }
                }
                // Every case below ends in a return, either its own or the one after the switch.
                // The loop therefore repeats only through the popScreen call at its bottom. A code
                // with no case, such as 31, reaches default and does nothing more.
                if (!mediaShown) {
                    switch (command) {
                        // Codes 0, 12, 18, 23, 24, 32, 45, 46, 74, 75, 101, 108, 133, 134, 136,
                        // 148, 149 and 176 return at once. Dispatching one of them only cancels
                        // input, sets busy and closes whatever screens the loop test forced off.
                        case 0:
                            return;
                        case 1:
                            {
                                // Flags 1404 and 1406 both mean at least one account in slot 1184,
                                // and 1403 means more than one. 1405 copies 1404, so it must be
                                // set after 1404. For example, with one account: 1404, 1405 and
                                // 1406 are true and 1403 is false.
                                int count = MathUtil.count(Resources.getVector(1184));
                                Resources.setFlag(1404, count > 0);
                                Resources.setFlag(1403, count > 1);
                                Resources.setFlag(1405, Resources.getFlag(1404));
                                Resources.setFlag(1406, count > 0);
                                ScreenStack.push(ScreenStack.load(2304));
                                return;
                            }
                        case 2:
                            Inputs.switchMode();
                            return;
                        case 3:
                            {
                                // The overlay is built with id 3, the id that advance passes to
                                // GameTasks.resolveErrorCode. The third argument of each addOption
                                // is the value the option carries.
                                Form form = ScreenStack.createOverlay(3);
                                Account account;
                                // The account type chooses the cast: type 1 must be an
                                // ExtendedAccount and any type other than 0 or 1 a BasicAccount,
                                // otherwise the cast throws ClassCastException.
                                switch ((account = Resources.currentAccount()).type()) {
                                    case 0:
                                        // Type 0 gets six options with values 0 to 5 and one
                                        // command with value 6.
                                        form.addOption(156, 620, 0).addOption(159, 621, 1).addOption(157, 622, 2)
                                                .addOption(160, 623, 3).addOption(158, 624, 4).addOption(155, 625, 5)
                                                .addCommand(-1, 696, 6);
                                        break;
                                    case 1:
                                        {
                                            ExtendedAccount extended = (ExtendedAccount) account;
                                            int icon = extended.statusIcon();
                                            // Every option icon here is the account's status icon
                                            // combined by bitwise OR with a fixed constant, except
                                            // the last option, which uses icon 255. The values are
                                            // added out of order: value 2 comes after 11, then 12
                                            // follows, and the two commands carry 14 and 13.
                                            form.addOption(icon, 620, 0).addOption(icon | 0xfa0000, 621, 1)
                                                    .addOption(icon | 0xfb0000, 623, 3).addOption(icon | 0xf90000, 622, 4)
                                                    .addOption(icon | 0xfd0000, 626, 5).addOption(icon | 0xfe0000, 632, 6)
                                                    .addOption(icon | 0x1040000, 627, 7).addOption(icon | 0x1030000, 628, 8)
                                                    .addOption(icon | 0x1020000, 629, 9).addOption(icon | 0x1010000, 630, 10)
                                                    .addOption(icon | 0x1050000, 631, 11).addOption(icon | 0xfc0000, 624, 2)
                                                    .addOption(255, 625, 12).addCommand(extended.extraIcon(), 633, 14)
                                                    .addCommand(-1, 696, 13);
                                            break;
                                        }
                                    default:
                                        {
                                            BasicAccount basic = (BasicAccount) account;
                                            // A limited basic account gets only two options, with
                                            // values 1 and 0. Other basic accounts get seven, with
                                            // values 1, 4, 2, 5, 6, 3 and 0 in that order.
                                            if (basic.isLimited()) {
                                                form.addOption(387, 620, 1).addOption(385, 625, 0);
                                                break;
                                            }
                                            form.addOption(383, 620, 1).addOption(16384383, 621, 4).addOption(16318847, 622, 2)
                                                    .addOption(16449919, 623, 5).addOption(16580991, 626, 6)
                                                    .addOption(16515455, 624, 3).addOption(381, 625, 0);
                                            break;
                                        }
                                }
                                // The okAction passed here is 199. When the id-3 handler in
                                // advance returns 0, okAction 199 makes advance use the selected
                                // option's value as the next command. A value of 12 pops the
                                // overlay instead.
                                ScreenStack.push(form.setSoftKeys(Resources.getString(998), Resources.getString(1000), 199, 12, 199));
                                return;
                            }
                        case 4:
                            ModeScreen.open();
                            return;
                        case 5:
                            {
                                // The loop counts down from count-1 to 0 and asks Inputs.accountAt
                                // for each index. Only ServerAccount instances are counted, while
                                // the size comes from slot 1184.
                                int servers = 0;
                                int count = MathUtil.count(Resources.getVector(1184));
                                while (--count >= 0) {
                                    if (Inputs.accountAt(count) instanceof ServerAccount) {
                                        servers++;
                                    }
                                }
                                // Flag 1414 means more than one server account, and flag 1415
                                // means more than one account of any kind. For example, three
                                // accounts of which one is a server set 1414 false and 1415 true.
                                Resources.setFlag(1414, servers > 1);
                                Resources.setFlag(1415, MathUtil.count(Resources.getVector(1184)) > 1);
                                ScreenStack.push(ScreenStack.load(2666));
                                return;
                            }
                        case 6:
                            ImageItem.open();
                            return;
                        case 7:
                            ScreenStack.push(ScreenStack.load(2575));
                            return;
                        case 8:
                            ScreenStack.push(ScreenStack.load(3875));
                            return;
                        case 9:
                            {
                                // Slots 1227 to 1231 are filled before screen 2392 is loaded. 1227
                                // gets the total memory in bytes as a decimal string, 1228 gets
                                // the version from Inputs, and 1231 gets the text of strings 1316
                                // and 512 joined.
                                Resources.setInt(1449, 1);
                                String memory = AppUtil.share(Long.toString(Runtime.getRuntime().totalMemory()));
                                Resources.setValue(1227, (Object) memory);
                                Resources.setValue(1228, (Object) Inputs.version());
                                String prefix = Resources.getString(1316);
                                Resources.setText(1231, Buffers.newBuffer().append(prefix).append(Resources.getString(512)));
                                // The text id written first depends only on Platform.isLite(). The
                                // DataWriter then appends string 853137 with writeName, and
                                // build() turns the result into the value stored in slot 1230.
                                int textId = Platform.isLite() ? 459943 : 591006;
                                DataWriter writer = new DataWriter().writeInt(textId);
                                String raw = Resources.getString(853137);
                                String info = writer.writeName(raw).build();
                                Resources.setValue(1230, (Object) info);
                                ScreenStack.push(ScreenStack.load(2392));
                                return;
                            }
                        case 10:
                            Messages.show(10, 688);
                            return;
                        case 11:
                            {
                                String prefix = Resources.getString(745);
                                StringBuffer buffer = Buffers.newBuffer().append(prefix);
                                Contact contact = Resources.currentContact();
                                StringBuffer text = buffer.append(contact.name);
                                Messages.show(11, text.append(Buffers.string((long) 16167)));
                                return;
                            }
                        case 12:
                            return;
                        case 13:
                            Messages.showWait(13, 506);
                            return;
                        case 14:
                            {
                                // Shows the version as major.minor.
                                int version;
                                // The integer in slot 113 holds the version times one hundred. For
                                // example, 1207 gives 1207 / 100 = 12, then a '.', then
                                // MathUtil.twoDigits(1207 % 100), which is given 7. Slot 1229 is
                                // cleared again when a screen with id 14 is popped.
                                Resources.setText(1229, Buffers.newBuffer().append((version = Resources.getInt(113)) / 100)
                                        .append('.').append(MathUtil.twoDigits(version % 100)));
                                ScreenStack.push(ScreenStack.load(3098));
                                return;
                            }
                        case 15:
                            {
                                // Messages.fill fills form 2652 from the account vector in slot
                                // 1184. The header is set only when Session.account is not null,
                                // so with no session account the form keeps whatever header it
                                // loaded with.
                                Form form = Messages.fill(ScreenStack.load(2652), Resources.getVector(1184));
                                Account account;
                                if ((account = Session.account) != null) {
                                    form.setHeader(account.header());
                                }
                                ScreenStack.push(form);
                                return;
                            }
                        case 16:
                            Resources.setInt(1417, 0);
                            ScreenStack.push(ScreenStack.load(4355));
                            return;
                        case 17:
                            {
                                // The overlay is built with id 17, the id for which advance calls
                                // Inputs.onIconChoice with the chosen value.
                                Form form = ScreenStack.createOverlay(17);
                                if (Resources.currentAccount() instanceof ExtendedAccount) {
                                    // For an ExtendedAccount there are 37 options, for i from 0 to
                                    // 36. Each has icon i + 268, text i + 118 and value i; for
                                    // example, i = 36 gives icon 304, text 154 and value 36.
                                    for (int i = 0; i <= 36; i++) {
                                        form.addOption(i + 268, i + 118, i);
                                    }
                                } else {
                                    // Other accounts loop over i from 0 to 49 but skip 21 and 27,
                                    // so 48 options are added with values i + 4. The values 25 and
                                    // 31 never appear; for example, i = 20 gives value 24 and the
                                    // next value added is 26.
                                    for (int i = 0; i <= 49; i++) {
                                        if (i != 21 && i != 27) {
                                            form.addOption(i + 161, i + 155, i + 4);
                                        }
                                    }
                                }
                                ScreenStack.push(form.setSoftKeys(Resources.getString(998), Resources.getString(1000), 199, 12, 199));
                                return;
                            }
                        case 18:
                            return;
                        case 19:
                            {
                                // The contact editor reads its values from slots: the name goes to
                                // 1245 and up to three numbers go to 1246, 1247 and 1248. Advance
                                // case 19 later reads 1245 and the text inputs. Popping a screen
                                // with id 19 clears the fields again.
                                Inputs.clearFields();
                                Contact contact = Resources.currentContact();
                                Resources.setValue(1245, (Object) contact.name);
                                // The numbers string is split on ','. Parts after the third are
                                // ignored, and when there are fewer than three parts the remaining
                                // slots are not written here. For example, "a,b" fills 1246 and
                                // 1247 only.
                                Vector numbers = MathUtil.split(contact.numbers(), ',');
                                for (int i = 0; i < 3; i++) {
                                    if (i < numbers.size()) {
                                        Resources.slots[i + 1246] = numbers.elementAt(i);
                                    }
                                }
                                Buffers.recycle(numbers);
                                // Slot 3425 is 4 only for a RemoteContact that is not blocked;
                                // every other contact gets 1.
                                Resources.setInt(3425, contact instanceof RemoteContact && !contact.isBlocked() ? 4 : 1);
                                ScreenStack.push(ScreenStack.load(3416));
                                return;
                            }
                        case 20:
                            {
                                // Flag 1363 means flag 277 is set without flag 41, and flag 1364
                                // means both are set. When 277 is clear, both results are false
                                // whatever 41 holds.
                                boolean first = Resources.getFlag(41);
                                boolean second = Resources.getFlag(277);
                                Resources.setFlag(1363, !first && second);
                                Resources.setFlag(1364, first && second);
                                ScreenStack.push(ScreenStack.load(1575));
                                return;
                            }
                        case 21:
                            {
                                int type;
                                // Type 0 accounts go to RemoteDataLoader.loadConfig without
                                // pushing a screen. Type 1 marks slot 1433 as -1 before screen
                                // 3484; case 44 shows 1433 only when it is positive, so -1 appears
                                // there as the empty text.
                                if ((type = Resources.currentAccount().type()) == 0) {
                                    RemoteDataLoader.loadConfig();
                                    return;
                                }
                                if (type == 1) {
                                    Resources.setInt(1433, -1);
                                    ScreenStack.push(ScreenStack.load(3484));
                                    return;
                                }
                                // Other account types reset the loader state first. When
                                // GameTasks.flushBuffer returns 0 for the current account, string
                                // 721 is queued and no screen is pushed; any other result opens
                                // screen 3855.
                                RemoteDataLoader.resetState();
                                if (GameTasks.flushBuffer(Resources.currentAccount()) == 0) {
                                    GameTasks.enqueue(Resources.getString(721));
                                    return;
                                }
                                ScreenStack.push(ScreenStack.load(3855));
                                return;
                            }
                        case 22:
                            ScreenStack.push(ScreenStack.load(3450));
                            return;
                        case 23:
                            return;
                        case 24:
                            return;
                        case 25:
                            {
                                // Form 2515 gets one entry per account in slot 1184, in vector
                                // order. Then come one command with value 16 and three options
                                // with values 1, 3 and 2. Advance case 25 passes the choice and
                                // the item data to Inputs.onAccountList.
                                Form form = ScreenStack.load(2515);
                                Vector accounts = Resources.getVector(1184);
                                int count = accounts.size();
                                for (int i = 0; i < count; i++) {
                                    form.add(((Account) accounts.elementAt(i)).entry());
                                }
                                ScreenStack.push(form.addCommand(-1, 529, 16).addOption(-1, 530, 1).addOption(-1, 531, 3)
                                        .addOption(-1, 532, 2));
                                return;
                            }
                        case 26:
                            // Slot 4221 is a working copy of slot 72 while this screen is open.
                            // Advance case 26 copies 72 into it again before applying settings,
                            // and popping screen 26 writes 4221 back into 72.
                            Resources.setInt(4221, Resources.getInt(72));
                            ScreenStack.push(ScreenStack.load(2840));
                            return;
                        case 27:
                            ScreenStack.push(ScreenStack.load(3129));
                            return;
                        case 28:
                            ScreenStack.push(ScreenStack.load(2893));
                            return;
                        case 29:
                            // Here the working copy in 4221 starts from slot 243. Advance case 29
                            // resets the session only when 4221 no longer equals 243 at confirm
                            // time.
                            Resources.setInt(4221, Resources.getInt(243));
                            ScreenStack.push(ScreenStack.load(3017));
                            return;
                        case 30:
                            {
                                // Command 92 runs almost the same steps on the current contact,
                                // but writes 0 here instead of 1. The values stored in 3620 and
                                // 3700 differ the same way: 30 here and 92 there.
                                Resources.setInt(3622, 1);
                                Object selected;
                                // Slot 1306 holds either a RemoteDataLoader or a Contact; anything else fails
                                // the cast below. A local group reaches the final return without
                                // pushing a screen.
                                if ((selected = Resources.slots[1306]) instanceof RemoteDataLoader) {
                                    if (!((RemoteDataLoader) selected).isLocal()) {
                                        Resources.setInt(1436, 1);
                                        ScreenStack.push(ScreenStack.load(3601));
                                        return;
                                    }
                                } else {
                                    Contact contact;
                                    if ((contact = (Contact) selected).isBlocked()) {
                                        // A blocked contact opens screen 3699 instead of the
                                        // contact screen. Slot 1442 is set to 1 only when
                                        // Platform.hasTelephony() is true; otherwise it keeps its
                                        // earlier value, which then feeds the OR below.
                                        Resources.setInt(3700, 30);
                                        Resources.setInt(3701, 4);
                                        if (Platform.hasTelephony()) {
                                            Resources.setInt(1442, 1);
                                        }
                                        // Slot 1445 receives the bitwise OR of two integers. For
                                        // example, 2 in 1444 and 1 in 1442 give 3, and 0 in both
                                        // gives 0.
                                        Resources.setInt(1445, Resources.getInt(1444) | Resources.getInt(1442));
                                        ScreenStack.push(ScreenStack.load(3699));
                                        return;
                                    }
                                    // ContactView.load runs before the flags so the screen loaded
                                    // after them finds the contact in place. Each flag is derived
                                    // only from the contact's type and state and from platform
                                    // telephony.
                                    ContactView.load(contact);
                                    Resources.setInt(1436, 0);
                                    boolean remote;
                                    Resources.setFlag(1437, remote = contact instanceof RemoteContact);
                                    boolean hidden = remote && contact.isHidden();
                                    Resources.setFlag(1438, hidden);
                                    boolean favorite = contact instanceof LocalContact && ((LocalContact) contact).isFavorite();
                                    Resources.setFlag(1448, favorite);
                                    Resources.setFlag(1447, hidden || favorite);
                                    // For example, a RemoteContact that is not hidden, on a device
                                    // with telephony, gets 1437, 1439 and 1442 set and 1438 clear.
                                    // Flag 1443 then follows isPending. The RemoteContact cast
                                    // below is reached only when remote is true, because && stops
                                    // at the first false operand.
                                    Resources.setFlag(1442, Platform.hasTelephony() && remote && !hidden);
                                    Resources.setFlag(1439, remote && !hidden);
                                    Resources.setFlag(1440, contact.isGroup());
                                    Resources.setFlag(1441, contact.isEditable() && !contact.isGroup());
                                    Resources.setFlag(1443, remote && !hidden && ((RemoteContact) contact).isPending());
                                    Resources.setInt(3621, 4);
                                    Resources.setInt(3620, 30);
                                    ScreenStack.push(ScreenStack.load(3619));
                                }
                                return;
                            }
                        case 32:
                            return;
                        case 33:
                            ScreenStack.push(ScreenStack.load(2740));
                            return;
                        case 34:
                            Keys.openCounters();
                            return;
                        case 35:
                            ScreenStack.push(ScreenStack.load(5053));
                            return;
                        case 36:
                            Keys.openRecorder();
                            return;
                        case 37:
                            {
                                // Slot 1214 is emptied before anything else; popping a screen with
                                // id 37 empties it again. The current account must be a
                                // ServerAccount or the cast throws.
                                Resources.clear(1214);
                                ServerAccount account;
                                // A server account with pending items that is not locked goes
                                // straight to the server menu and sends nothing.
                                if ((account = (ServerAccount) Resources.currentAccount()).pendingCount() != 0 && !account.locked) {
                                    Inputs.openServerMenu();
                                    return;
                                }
                                Messages.showWait(37, 797);
                                Vector params;
                                // The request parameters are an int 0, the shared empty text and
                                // an int 1, in that order. Serializer.encode turns them into one
                                // string, and Links.encode runs on that string before it is
                                // appended after the '?' and the fixed string resources.
                                Serializer.addInt(params = Buffers.newVector(), 0);
                                params.addElement(Resources.emptyText);
                                Serializer.addInt(params, 1);
                                String base = Resources.getString(1050454);
                                // The object built by RemoteDataLoader.buildRequest goes to
                                // GameTasks.storeResponse. The screen from Messages.showWait(37,
                                // 797) stays on top, because advance returns -1 for id 37.
                                GameTasks.storeResponse(RemoteDataLoader.buildRequest(Buffers.newBuffer().append(base).append('?')
                                        .append(Resources.getString(722855)).append(Resources.getString(2098809))
                                        .append(Resources.getString(1323)).append(Resources.getString(395381))
                                        .append(Links.encode((Object) Serializer.encode(params)))));
                                return;
                            }
                        case 38:
                            Inputs.openServerMenu();
                            return;
                        case 39:
                            {
                                // Form 2515 is the same layout as command 25, but here its id is
                                // forced to 39 and it is made checkable. Advance then sends the
                                // choice to Inputs.onServerPick instead of the account list
                                // handler.
                                Vector entries = Resources.getVector(1226);
                                Form form = ScreenStack.load(2515);
                                form.id = 39;
                                form.checkable = true;
                                int count = entries.size();
                                boolean full = Resources.getFlag(1409);
                                for (int i = 0; i < count; i++) {
                                    Object entry;
                                    if ((entry = entries.elementAt(i)) instanceof Account) {
                                        if (full) {
                                            form.add(((Account) entry).entry());
                                        } else {
                                            form.add(((Account) entry).shortEntry());
                                        }
                                    } else {
                                        // Each entry in slot 1226 that is not an Account adds its
                                        // own command 11/546/0, so two such entries add two
                                        // identical commands.
                                        form.addCommand(11, 546, 0);
                                    }
                                }
                                Account account;
                                if ((account = Session.account) != null) {
                                    form.setHeader(account.header());
                                }
                                ScreenStack.push(form);
                                // The entry vector is recycled only after the form is pushed.
                                // Popping screen 39 clears slot 1226 as well.
                                Buffers.recycle(entries);
                                return;
                            }
                        case 40:
                            Inputs.showHelp();
                            return;
                        case 41:
                            {
                                // The channel is the resource at index 1457 of the current
                                // ServerAccount. A channel that is not dirty opens the message
                                // list at once through Keys.openMessages.
                                Resources.clear(1214);
                                int index = Resources.getInt(1457);
                                ServerAccount account = (ServerAccount) Resources.currentAccount();
                                ResourceNode channel = account.getResource(index);
                                if (channel.dirty) {
                                    Messages.showWait(41, 800);
                                    ServerAccount current = (ServerAccount) Resources.currentAccount();
                                    Vector params = Buffers.newVector();
                                    Object[] request;
                                    // A channel other than the main one sends its kind, a size,
                                    // the string "1", the empty text and the list of ids already
                                    // known. The main channel sends "0" and its path with
                                    // RemoteDataLoader.buildRequestWithBody instead.
                                    if (channel != current.mainChannel()) {
                                        params.addElement(AppUtil.share(Integer.toString(channel.kind)));
                                        int limit;
                                        // The size is the limit from slot 97, capped to the
                                        // current item count plus one more limit when the channel
                                        // is enabled. For example, with limit 20 and 5 items:
                                        // enabled gives min(20, 25) = 20, and disabled gives
                                        // min(20, 5) = 5.
                                        int size = MathUtil.min(limit = Resources.getInt(97),
                                                channel.items.size() + (channel.enabled ? limit : 0));
                                        params.addElement(AppUtil.share(Integer.toString(size)));
                                        params.addElement(AppUtil.share(Integer.toString(1)));
                                        params.addElement(Resources.emptyText);
                                        Vector known = Buffers.newVector();
                                        Enumeration ids = channel.items.elements();
                                        // Only ids whose message is already in channel.entriesByName go
                                        // into the known list.
                                        while (ids.hasMoreElements()) {
                                            Object id;
                                            if (channel.entriesByName.containsKey(id = ids.nextElement())) {
                                                known.addElement(id);
                                            }
                                        }
                                        params.addElement(known);
                                        request = RemoteDataLoader.buildRequest(Buffers.buffer(1050454).append('?').append(Resources.getString(722855))
                                                .append(Resources.getString(1640465)).append(Resources.getString(1323))
                                                .append(Resources.getString(395381))
                                                .append(Links.encode((Object) Serializer.encode(params))));
                                    } else {
                                        params.addElement(AppUtil.share(Integer.toString(0)));
                                        params.addElement(channel.path);
                                        request = RemoteDataLoader.buildRequestWithBody(Resources.getString(1050454),
                                                Buffers.buffer(722855).append(Resources.getString(2951115))
                                                .append(Resources.getString(1323)).append(Resources.getString(395381))
                                                .append(Links.encode((Object) Serializer.encode(params))));
                                    }
                                    // Both branches hand their request to GameTasks.storeResponse
                                    // and return. Advance returns -1 for id 41, so the screen from
                                    // Messages.showWait(41, 800) stays up; popping it clears slot
                                    // 1214.
                                    GameTasks.storeResponse(request);
                                    return;
                                }
                                Keys.openMessages();
                                return;
                            }
                        case 42:
                            {
                                // The parameters are the int from slot 1471 and the id vector in
                                // slot 1297. They are encoded by Serializer and then Links and
                                // sent with RemoteDataLoader.buildRequestWithBody under the screen
                                // from Messages.showWait(42, 826).
                                Messages.showWait(42, 826);
                                Vector params;
                                Serializer.addInt(params = Buffers.newVector(), Resources.getInt(1471));
                                params.addElement(Resources.getVector(1297));
                                String base = Resources.getString(1050454);
                                String action = Resources.getString(722855);
                                GameTasks.storeResponse(RemoteDataLoader.buildRequestWithBody(base,
                                        Buffers.newBuffer().append(action).append(Resources.getString(1640440))
                                        .append(Resources.getString(1323)).append(Resources.getString(395381))
                                        .append(Links.encode((Object) Serializer.encode(params)))));
                                return;
                            }
                        case 43:
                            Keys.openMessages();
                            return;
                        case 44:
                            {
                                // Inputs.loadFields runs before the eight strings are read, so the
                                // values from slots 1250 to 1255 are current when the array is
                                // built.
                                Inputs.loadFields();
                                int count;
                                // Type 0 accounts fill from RemoteDataLoader.buildServerInfo(). Other types use
                                // eight strings: the count from 1433 when it is positive
                                // (otherwise the empty text), a string chosen by flag 1434, then
                                // fields 1250 to 1255 with null turned into empty.
                                Messages.show(44, 707,
                                        Resources.currentAccount()
                                        .fill(Resources.currentAccount().type() == 0 ? RemoteDataLoader.buildServerInfo()
                                        : new String[]{(count = Resources.getInt(1433)) > 0
                                                ? AppUtil.share(Integer.toString(count)) : Resources.emptyText,
                                        Resources.getString(Resources.getFlag(1434) ? 996 : 987),
                                        MathUtil.orEmpty(Resources.getString(1250)), MathUtil.orEmpty(Resources.getString(1251)),
                                        MathUtil.orEmpty(Resources.getString(1252)), MathUtil.orEmpty(Resources.getString(1253)),
                                        MathUtil.orEmpty(Resources.getString(1254)), MathUtil.orEmpty(Resources.getString(1255))}));
                                return;
                            }
                        case 45:
                            return;
                        case 46:
                            return;
                        case 47:
                            ScreenStack.push(ScreenStack.load(2630));
                            return;
                        case 48:
                            {
                                Resources.clear(1214);
                                String id = Resources.getString(1287);
                                int index = Resources.getInt(1457);
                                ServerAccount account = (ServerAccount) Resources.currentAccount();
                                ResourceNode channel = account.getResource(index);
                                // The id in 1287 must be a key of channel.entriesByName; a missing
                                // entry makes the body check below throw.
                                NodeEntry message = (NodeEntry) channel.entriesByName.get(id);
                                // A message whose description is not null counts as loaded.
                                // Messages.showWait(48, 801) runs in both cases, but only an
                                // unloaded message sends a request. Its parameters are the id, the
                                // empty text and Buffers.string(6775156).
                                NodeEntry loaded = message.description != null ? message : null;
                                Messages.showWait(48, 801);
                                if (loaded == null) {
                                    Vector params;
                                    (params = Buffers.newVector()).addElement(id);
                                    params.addElement(Resources.emptyText);
                                    params.addElement(Buffers.string((long) 6775156));
                                    String base = Resources.getString(1378173);
                                    StringBuffer buffer = Buffers.newBuffer().append(base).append('?')
                                            .append(Resources.getString(722855)).append(Resources.getString(1837098))
                                            .append(Resources.getString(1323)).append(Resources.getString(395381));
                                    String data = Serializer.encode(params);
                                    GameTasks.storeResponse(RemoteDataLoader.buildRequest(buffer.append(Links.encode(data))));
                                }
                                return;
                            }
                        case 49:
                            ScreenStack.push(ScreenStack.load(4218));
                            return;
                        case 50:
                            ScreenStack.push(ScreenStack.load(3085));
                            return;
                        case 51:
                            {
                                // Flag 1465 means a message id is selected in slot 1287. Read and
                                // unread flags 1462 and 1463 are set only with a selection, and
                                // they come from channel.hasLink(id). Flags 1466 and 1467 split
                                // the same way on message.isOutgoing().
                                String id = Resources.getString(1287);
                                int index = Resources.getInt(1457);
                                ServerAccount account = (ServerAccount) Resources.currentAccount();
                                boolean selected;
                                Resources.setFlag(1465, selected = id != null);
                                ResourceNode channel;
                                boolean read = (channel = account.getResource(index)).hasLink(id);
                                Resources.setFlag(1462, selected && read);
                                Resources.setFlag(1463, selected && !read);
                                NodeEntry message = channel.getEntry(id);
                                Resources.setFlag(1466, selected && !message.isOutgoing());
                                Resources.setFlag(1467, selected && message.isOutgoing());
                                // The size of channel.links drives flag 1464 and the label in slot
                                // 1288. For example, 3 links give string 813 followed by "3)".
                                // Flag 1461 is set for any channel except the main one.
                                int unread = channel.links.size();
                                Resources.setFlag(1464, unread != 0);
                                Resources.setFlag(1461, channel != account.mainChannel());
                                String prefix = Resources.getString(813);
                                Resources.setText(1288, Buffers.newBuffer().append(prefix).append(unread).append(')'));
                                ScreenStack.push(ScreenStack.load(4477));
                                return;
                            }
                        case 52:
                            {
                                String id = Resources.getString(1287);
                                ServerAccount account = (ServerAccount) Resources.currentAccount();
                                ResourceNode channel;
                                // For channel kind 2, the name comes from the message location;
                                // for any other kind, it comes from the message target. Either
                                // way, AppUtil.firstPair must give a non-null array for element 1
                                // to be used, otherwise the empty text is stored.
                                int kind = (channel = account.getResource(Resources.getInt(1457))).getKind();
                                NodeEntry message = channel.getEntry(id);
                                String[] senderParts;
                                String[] recipientParts;
                                String name = kind == 2
                                        ? (senderParts = AppUtil.firstPair(message.location)) != null ? senderParts[1] : Resources.emptyText
                                        : (recipientParts = AppUtil.firstPair(message.target)) != null ? recipientParts[1]
                                        : Resources.emptyText;
                                Resources.setValue(1227, (Object) name);
                                Resources.setValue(1228, MathUtil.format(message.stamp));
                                Resources.setValue(1229, MathUtil.formatText(message.description));
                                Form form = ScreenStack.load(4425);
                                Object[] attachments;
                                // Each element of message.conditions is a String array, and its
                                // element 1 becomes the label of one widget with style 221. A null
                                // conditions array adds nothing.
                                if ((attachments = message.conditions) != null) {
                                    for (int i = 0; i < attachments.length; i++) {
                                        form.add(Widgets.create().withStyle(221).withLabel(((String[]) attachments[i])[1], 1, 0));
                                    }
                                }
                                ScreenStack.push(form);
                                // Temporary input is cleared only after the form is pushed, so the
                                // form is built from the slot values written above.
                                Inputs.clearTemp();
                                return;
                            }
                        case 53:
                            ScreenStack.push(ScreenStack.load(4439));
                            return;
                        case 54:
                            ScreenStack.push(ScreenStack.load(4694));
                            return;
                        case 55:
                            Messages.showWait(55, 738);
                            return;
                        case 56:
                            ScreenStack.push(ScreenStack.load(2967));
                            return;
                        case 57:
                            {
                                Messages.showWait(57, 708);
                                Resources.setLong(219, System.currentTimeMillis());
                                // The same one-element array object is stored in slot 1214 and
                                // passed to the Task with code 2, so the task and later readers of
                                // slot 1214 share one holder. The current time goes to slot 219
                                // before the task starts.
                                Object[] result = new Object[1];
                                Resources.slots[1214] = result;
                                new Task(2, result);
                                Messages.start();
                                return;
                            }
                        case 58:
                            ScreenStack.push(ScreenStack.load(4617));
                            return;
                        case 59:
                            Keys.openForm();
                            return;
                        case 60:
                            ScreenStack.push(ScreenStack.load(4599));
                            return;
                        case 61:
                            Messages.show(61, 821);
                            return;
                        case 62:
                            ScreenStack.push(ScreenStack.load(4555));
                            return;
                        case 63:
                            // The text box starts with the contact's name and has a length limit
                            // of 1000; sentence capitals are used only when Platform.sentenceCaps
                            // is set. Slots 1398 to 1400 are reset to 0 after it is set up.
                            AppUtil.showTextBox(Resources.currentContact().name, Resources.getString(1222), 1000,
                                    Platform.sentenceCaps ? TextField.INITIAL_CAPS_SENTENCE : 0, Resources.emptyText, 1009, 1005, new Task());
                            Resources.setInt(1398, 0);
                            Resources.setInt(1399, 0);
                            Resources.setInt(1400, 0);
                            // An empty Form goes on the stack. Advance case 63 later restores the
                            // settings snapshot, pops one screen and returns 84, and dispatch 84
                            // reads the text box value into slot 1222.
                            ScreenStack.push(new Form());
                            return;
                        case 64:
                            {
                                Contact contact = Resources.currentContact();
                                // Slots 4029 and 4034 get 25 when the contact can call or text,
                                // and 24 when it cannot.
                                Resources.setInt(4029, contact.canCall() ? 25 : 24);
                                Resources.setInt(4034, contact.canText() ? 25 : 24);
                                ScreenStack.push(ScreenStack.load(4016));
                                return;
                            }
                        case 65:
                            {
                                Vector servers;
                                int count;
                                // The profile's server list is split on ','. Each label is
                                // followed by '\0', including the last one; for example, two
                                // servers give label(a), '\0', label(b), '\0'. An empty list shows
                                // error 691 and opens nothing.
                                if ((count = MathUtil.count(servers = MathUtil.split(Resources.currentProfile().servers, ','))) != 0) {
                                    StringBuffer buffer = Buffers.newBuffer();
                                    for (int i = 0; i < count; i++) {
                                        buffer.append(MathUtil.label(MathUtil.elementAt(servers, i))).append('\0');
                                    }
                                    Resources.setText(1256, buffer);
                                    // Slot 1435 starts at 0. Advance case 65 splits the same
                                    // server string again and takes the element at index 1435, so
                                    // the two splits must agree.
                                    Resources.setInt(1435, 0);
                                    ScreenStack.push(ScreenStack.load(3542));
                                    return;
                                }
                                Inputs.showError(691);
                                return;
                            }
                        case 66:
                            GameTasks.handleResult();
                            return;
                        case 67:
                            ScreenStack.push(ScreenStack.load(4521));
                            return;
                        case 68:
                            Inputs.resetHost();
                            ScreenStack.push(ScreenStack.load(4657));
                            return;
                        case 69:
                            ScreenStack.push(ScreenStack.load(3255));
                            return;
                        case 70:
                            {
                                // The current group's name is copied into slot 1249 for editing.
                                // Advance case 70 renames the group from that slot, and popping
                                // screen 70 clears it.
                                RemoteDataLoader group = Resources.currentGroup();
                                Resources.setValue(1249, (Object) group.name);
                                ScreenStack.push(ScreenStack.load(3468));
                                return;
                            }
                        case 71:
                            {
                                String prefix = Resources.getString(649);
                                Object selected;
                                // Slot 1306 must hold either a RemoteDataLoader or a Contact; the
                                // name is read from whichever it is, between string 649 and
                                // Buffers.string(16167).
                                Messages.show(71, Buffers.newBuffer().append(prefix)
                                        .append((selected = Resources.slots[1306]) instanceof RemoteDataLoader ? ((RemoteDataLoader) selected).name
                                                : ((Contact) selected).name)
                                        .append(Buffers.string((long) 16167)));
                                return;
                            }
                        case 72:
                            {
                                Messages.showWait(72, 828);
                                // The ids in slot 1297 are walked from the last to the first, so
                                // the entries vector holds them in reverse order. Each entry is a
                                // new Hashtable with two keys: the id, and the key chosen by slot
                                // 1469.
                                Vector ids = Resources.getVector(1297);
                                Vector entries = Buffers.newVector();
                                int count = ids.size();
                                while (--count >= 0) {
                                    Hashtable entry;
                                    Serializer.put(entry = new Hashtable(), 329431, Serializer.item(ids, count));
                                    Serializer.put(entry, 263864, Keys.key(Resources.getInt(1469)));
                                    entries.addElement(entry);
                                }
                                Vector params = Buffers.newVector();
                                params.addElement(entries);
                                String base = Resources.getString(1377962);
                                String action = Resources.getString(722855);
                                GameTasks.storeResponse(RemoteDataLoader.buildRequestWithBody(base,
                                        Buffers.newBuffer().append(action).append(Resources.getString(1574591))
                                        .append(Resources.getString(1323)).append(Resources.getString(395381))
                                        .append(Links.encode((Object) Serializer.encode(params)))));
                                return;
                            }
                        case 73:
                            {
                                int error;
                                // A non-zero error code in slot 1450 wins over the results.
                                // Otherwise an empty result vector in slot 1261 shows error 714.
                                // In both failure cases the search is cleared first; only a
                                // non-empty result opens form 3784.
                                if (0 != (error = Resources.getInt(1450))) {
                                    Inputs.clearSearch();
                                    Inputs.showError(error);
                                    return;
                                }
                                Vector results;
                                if (0 == (results = Resources.getVector(1261)).size()) {
                                    Inputs.clearSearch();
                                    Inputs.showError(714);
                                    return;
                                }
                                ScreenStack.push(Messages.fill(ScreenStack.load(3784), results));
                                return;
                            }
                        case 74:
                            return;
                        case 75:
                            return;
                        case 76:
                            Links.open();
                            return;
                        case 77:
                            {
                                // The text is string 649, the current account's name and
                                // Buffers.string(16167). Advance case 77 then calls
                                // Inputs.confirmRemoveAccount.
                                String prefix = Resources.getString(649);
                                StringBuffer buffer = Buffers.newBuffer().append(prefix);
                                Account account = Resources.currentAccount();
                                Messages.show(77, buffer.append(account.name).append(Buffers.string((long) 16167)));
                                return;
                            }
                        case 78:
                            {
                                Messages.showWait(78, 825);
                                // The parameters are the id vector in slot 1297 and an int 1 or 0
                                // from flag 1468. The query is built by GameTasks.appendQuery
                                // rather than by appending fixed strings.
                                Vector params = Buffers.newVector();
                                params.addElement(Resources.getVector(1297));
                                Serializer.addInt(params, Resources.getFlag(1468) ? 1 : 0);
                                String base = Resources.getString(1509222);
                                String action = Resources.getString(722855);
                                GameTasks.storeResponse(RemoteDataLoader.buildRequestWithBody(base,
                                        GameTasks.appendQuery(Buffers.newBuffer().append(action).append(Resources.getString(1640370)),
                                        Links.encode((Object) Serializer.encode(params)))));
                                return;
                            }
                        case 79:
                            Messages.show(79, 827);
                            return;
                        case 80:
                            ScreenStack.push(ScreenStack.load(4635));
                            return;
                        case 81:
                            {
                                Messages.showWait(81, 834);
                                Vector params = Buffers.newVector();
                                // The first parameter is string 264315 when flag 1470 is set and
                                // string 987 otherwise. Then come the index in slot 1457 and four
                                // texts from slots 1289 to 1292, each replaced by the empty text
                                // when null.
                                params.addElement(Resources.getString(Resources.getFlag(1470) ? 264315 : 987));
                                Serializer.addInt(params, Resources.getInt(1457));
                                params.addElement(MathUtil.orEmpty(Resources.getString(1289)));
                                params.addElement(MathUtil.orEmpty(Resources.getString(1290)));
                                params.addElement(MathUtil.orEmpty(Resources.getString(1291)));
                                params.addElement(MathUtil.orEmpty(Resources.getString(1292)));
                                String base = Resources.getString(1050454);
                                String action = Resources.getString(722855);
                                GameTasks.storeResponse(RemoteDataLoader.buildRequestWithBody(base,
                                        Buffers.newBuffer().append(action).append(Resources.getString(1509470))
                                        .append(Resources.getString(1323)).append(Resources.getString(395381))
                                        .append(Links.encode((Object) Serializer.encode(params)))));
                                return;
                            }
                        case 82:
                            {
                                Messages.showWait(82, 839);
                                // A NodeEntry is built from the tokens of slot 1293 and the texts
                                // of slots 1294 and 1295, each made non-null first. Only its
                                // toData() form is sent. Popping screen 82 clears slot 1214.
                                NodeEntry message = new NodeEntry(AppUtil.splitTokens(MathUtil.orEmpty(Resources.getString(1293))),
                                        MathUtil.orEmpty(Resources.getString(1294)), MathUtil.orEmpty(Resources.getString(1295)));
                                Vector params = Buffers.newVector();
                                params.addElement(message.toData());
                                String base = Resources.getString(1378194);
                                String action = Resources.getString(722855);
                                GameTasks.storeResponse(RemoteDataLoader.buildRequestWithBody(base,
                                        GameTasks.appendQuery(Buffers.newBuffer().append(action).append(Resources.getString(1574982)),
                                        Links.encode((Object) Serializer.encode(params)))));
                                return;
                            }
                        case 83:
                            // Slot 3244 records 83, and Resources.copy works on slots 1237 and 841
                            // before Inputs.showProgress runs. Advance case 83 hands the result to
                            // Inputs.onRegister.
                            Keys.prepare(4);
                            Resources.setInt(3244, 83);
                            Resources.copy(1237, 841);
                            Inputs.showProgress();
                            return;
                        case 84:
                            {
                                // The text box value from command 63 lands in slot 1222. Flag 1397
                                // is set only when the value is not empty.
                                String code = AppUtil.readTextBoxValue();
                                Resources.setValue(1222, (Object) code);
                                Resources.setFlag(1397, !AppUtil.isEmpty(code));
                                ScreenStack.push(ScreenStack.load(2242));
                                return;
                            }
                        case 85:
                            {
                                // Slot 1258 is cleared first. Without a current contact the
                                // position argument is 0; otherwise it is the contact's position
                                // in its own account.
                                Resources.clear(1258);
                                if (Resources.currentContact() == null) {
                                    Messages.show(85, 705, 0);
                                    return;
                                }
                                Contact contact;
                                Messages.show(85, 705, (contact = Resources.currentContact()).account.positionOf(contact));
                                return;
                            }
                        case 86:
                            {
                                // Form 4154 lists every group of the contact's account.
                                // form.position ends at the last group that contains the contact,
                                // because later matches overwrite earlier ones. No match leaves
                                // position as loaded.
                                Form form = ScreenStack.load(4154);
                                Contact contact = Resources.currentContact();
                                Vector groups;
                                int count = (groups = contact.account.groups()).size();
                                for (int i = 0; i < count; i++) {
                                    RemoteDataLoader group;
                                    form.add((group = (RemoteDataLoader) groups.elementAt(i)).item(-1));
                                    if (group.contains(contact)) {
                                        form.position = i;
                                    }
                                }
                                ScreenStack.push(form);
                                return;
                            }
                        case 87:
                            // Flag 1397 tells whether slot 1222 has text. Advance case 87 then
                            // passes the title text to Keys.onCountryText.
                            Resources.setFlag(1397, MathUtil.hasText(Resources.getString(1222)));
                            ScreenStack.push(ScreenStack.load(3562));
                            return;
                        case 88:
                            ScreenStack.push(ScreenStack.load(4724));
                            return;
                        case 89:
                            Keys.openSettings();
                            return;
                        case 90:
                            Inputs.showAbout();
                            return;
                        case 91:
                            {
                                // Flag 1359 means flag 277 without 230, and flag 1360 means both
                                // are set.
                                boolean first = Resources.getFlag(277);
                                boolean second = Resources.getFlag(230);
                                Resources.setFlag(1359, first && !second);
                                Resources.setFlag(1360, first && second);
                                ScreenStack.push(ScreenStack.load(1543));
                                return;
                            }
                        case 92:
                            {
                                // Slot 3622 gets 0, where command 30 writes 1. The steps follow
                                // command 30's contact branch, with 92 stored in 3700 and 3620 and
                                // 3 in 3701 and 3621.
                                Resources.setInt(3622, 0);
                                Contact contact;
                                if ((contact = Resources.currentContact()).isBlocked()) {
                                    Resources.setInt(3700, 92);
                                    Resources.setInt(3701, 3);
                                    if (Platform.hasTelephony()) {
                                        Resources.setInt(1442, 1);
                                    }
                                    Resources.setInt(1445, Resources.getInt(1444) | Resources.getInt(1442));
                                    ScreenStack.push(ScreenStack.load(3699));
                                    return;
                                }
                                ContactView.load(contact);
                                boolean remote;
                                Resources.setFlag(1437, remote = contact instanceof RemoteContact);
                                boolean hidden = remote && contact.isHidden();
                                Resources.setFlag(1438, hidden);
                                boolean favorite = contact instanceof LocalContact && ((LocalContact) contact).isFavorite();
                                Resources.setFlag(1448, favorite);
                                Resources.setFlag(1447, hidden || favorite);
                                // Unlike command 30, flag 1442 here depends only on telephony and
                                // on hidden, not on remote.
                                Resources.setFlag(1442, Platform.hasTelephony() && !hidden);
                                Resources.setFlag(1439, remote && !hidden);
                                Resources.setFlag(1440, contact.isGroup());
                                Resources.setFlag(1441, contact.isEditable() && !contact.isGroup());
                                Resources.setFlag(1443, remote && !hidden && ((RemoteContact) contact).isPending());
                                Resources.setInt(3621, 3);
                                Resources.setInt(3620, 92);
                                ScreenStack.push(ScreenStack.load(3619));
                                return;
                            }
                        case 93:
                            {
                                // The command list for form 2555 depends on the current contact's
                                // class. For a LocalContact, each i from 0 to 42 whose string i +
                                // 1091 exists adds a command with icon i + 110 and value i.
                                Form form = ScreenStack.load(2555);
                                if (Resources.currentContact() instanceof LocalContact) {
                                    for (int i = 0; i < 43; i++) {
                                        if (Resources.getString(i + 1091) != null) {
                                            form.addCommand(i + 110, AppUtil.share(Integer.toString(i)), i);
                                        }
                                    }
                                } else if (Resources.currentContact() instanceof GroupContact) {
                                    // RemoteDataLoader contacts list only indices whose string in 1134..1170
                                    // exists, with icon index + 318.
                                    for (int i = 0; i < 37; i++) {
                                        if (Resources.getString(i + 1134) != null) {
                                            form.addCommand(i + 318, AppUtil.share(Integer.toString(i)), i);
                                        }
                                    }
                                } else {
                                    // The remaining case adds 78 commands with icon i + 36 for i
                                    // from 0 to 73, but in the order 10 to 73 first and 0 to 9
                                    // after. Then come values 74 to 77 with icons 142, 137, 210
                                    // and 205.
                                    for (int i = 10; i < 74; i++) {
                                        form.addCommand(i + 36, AppUtil.share(Integer.toString(i)), i);
                                    }
                                    for (int i = 0; i < 10; i++) {
                                        form.addCommand(i + 36, AppUtil.share(Integer.toString(i)), i);
                                    }
                                    form.addCommand(142, AppUtil.share(Integer.toString(74)), 74);
                                    form.addCommand(137, AppUtil.share(Integer.toString(75)), 75);
                                    form.addCommand(210, AppUtil.share(Integer.toString(76)), 76);
                                    form.addCommand(205, AppUtil.share(Integer.toString(77)), 77);
                                }
                                ScreenStack.push(form);
                                return;
                            }
                        case 94:
                            {
                                Form form = ScreenStack.load(2545);
                                // Forms 2545, 2535, 3996 and 4006 all receive the same 15 strings,
                                // ids 48 to 62. Their advance cases differ: 94, 95 and 98 call
                                // Inputs.onTemplate, and 99 calls Inputs.onTemplateSend.
                                for (int i = 0; i < 15; i++) {
                                    form.add(Resources.getString(i + 48));
                                }
                                ScreenStack.push(form);
                                return;
                            }
                        case 95:
                            {
                                Form form = ScreenStack.load(2535);
                                for (int i = 0; i < 15; i++) {
                                    form.add(Resources.getString(i + 48));
                                }
                                ScreenStack.push(form);
                                return;
                            }
                        case 96:
                            {
                                // Slot 1258 must hold a FieldMap. When it has text under
                                // Keys.key(-1), that text is shown directly; otherwise slot 3750
                                // is set from isSimple and form 3746 is built.
                                FieldMap composer = (FieldMap) Resources.slots[1258];
                                String text;
                                if (null != (text = (String) composer.get(Keys.key(-1)))) {
                                    Inputs.showText(text);
                                } else {
                                    Resources.setInt(3750, composer.isSimple() ? 0 : 504);
                                    ScreenStack.push(composer.buildForm(3746));
                                }
                                // Slot 3565 names the follow-up command. Advance case 96 returns
                                // 130 when the map has a target, -1 when it is simple, and
                                // otherwise this 102, which dispatches command 102.
                                Resources.setInt(3565, 102);
                                return;
                            }
                        case 97:
                            {
                                Vector hosts;
                                int count;
                                // No hosts shows error 396; otherwise the list ends with the
                                // custom host from RemoteDataLoader.getCurrent().
                                if ((count = (hosts = Resources.getVector(1331)).size()) == 0) {
                                    Inputs.showError(396);
                                    return;
                                }
                                // Each host from slot 1331 becomes an entry whose data is the
                                // TileBounds itself. Advance case 97 passes that data to
                                // Inputs.onHostPick.
                                Form form = ScreenStack.load(1634);
                                for (int i = 0; i < count; i++) {
                                    TileBounds host = (TileBounds) hosts.elementAt(i);
                                    form.addEntry(-1, host.name, 6, host);
                                }
                                TileBounds custom = RemoteDataLoader.getCurrent();
                                form.addEntry(-1, custom.name, 6, custom);
                                ScreenStack.push(form);
                                return;
                            }
                        case 98:
                            {
                                Form form = ScreenStack.load(3996);
                                for (int i = 0; i < 15; i++) {
                                    form.add(Resources.getString(i + 48));
                                }
                                ScreenStack.push(form);
                                return;
                            }
                        case 99:
                            {
                                Form form = ScreenStack.load(4006);
                                for (int i = 0; i < 15; i++) {
                                    form.add(Resources.getString(i + 48));
                                }
                                ScreenStack.push(form);
                                return;
                            }
                        case 100:
                            {
                                // Each RecentItem in slot 1342 becomes an entry carrying the item
                                // as its data. Popping screen 100 clears slot 1191.
                                Form form = ScreenStack.load(1644);
                                Vector places = Resources.getVector(1342);
                                for (int i = 0; i < places.size(); i++) {
                                    RecentItem place = (RecentItem) places.elementAt(i);
                                    form.addEntry(-1, place.name, 6, place);
                                }
                                ScreenStack.push(form);
                                return;
                            }
                        case 101:
                            return;
                        case 102:
                            {
                                // With no move pending, the position comes from account.apply on
                                // the selected name, or, when no name is selected, from
                                // Keys.indexIn on the contact's group. With a move pending, the
                                // position is 0 and the move runs after the show call.
                                if (Inputs.moveTarget == null && Inputs.moveSource == null) {
                                    Contact contact = Resources.currentContact();
                                    String name;
                                    int index;
                                    if ((name = Inputs.selectedName()) != null) {
                                        index = contact.account.apply((Object) name);
                                    } else {
                                        Account owner = contact.account;
                                        index = Keys.indexIn(contact.group(), owner);
                                    }
                                    Messages.show(102, 706, index);
                                    return;
                                }
                                Messages.show(102, 706, 0);
                                Keys.move(Inputs.moveSource, Inputs.moveTarget);
                                Inputs.clearSelection();
                                return;
                            }
                        case 103:
                            // The FieldMap in slot 1262 builds form 3794, and slot 1258 is
                            // cleared. Slot 3565 is set to 107, so the advance case for this
                            // screen, 103, follows up with command 107 unless the map has a
                            // target.
                            ScreenStack.push(((FieldMap) Resources.slots[1262]).buildForm(3794));
                            Resources.clear(1258);
                            Resources.setInt(3565, 107);
                            return;
                        case 104:
                            ScreenStack.push(ScreenStack.load(4120));
                            return;
                        case 105:
                            Links.open();
                            // The id of whatever form Links.open leaves on top is forced to 105.
                            // Advance then turns a Links.result() of 0 into command 4 and passes
                            // any other result through.
                            ScreenStack.top().id = 105;
                            return;
                        case 106:
                            {
                                Form form = ScreenStack.load(3756);
                                Object picture;
                                // Element 2 of the array in slot 1214 is either an Image, which is
                                // wrapped in an ImageItem widget, or an Integer content id. Any
                                // other type fails the cast. Slot 1214 is cleared only after the
                                // form is pushed.
                                if ((picture = ((Object[]) Resources.slots[1214])[2]) instanceof Image) {
                                    form.add(Widgets.fromImage(new ImageItem((Image) picture)));
                                } else {
                                    form.setContent(((Integer) picture).intValue());
                                }
                                ScreenStack.push(form);
                                Resources.clear(1214);
                                return;
                            }
                        case 107:
                            {
                                FieldMap composer;
                                // The position passed on comes from applying the FieldMap's
                                // description to its source account; the map must already be in
                                // slot 1262.
                                Messages.show(107, 706,
                                        (composer = (FieldMap) Resources.slots[1262]).getSource().apply(composer.getDescription()));
                                return;
                            }
                        case 108:
                            return;
                        case 109:
                            // The header string id is 841 plus the ExtendedAccount's status index;
                            // for example, index 2 uses string 843.
                            ScreenStack.push(ScreenStack.load(4750)
                                    .setHeader(Resources.getString(841 + ((ExtendedAccount) Resources.currentAccount()).statusIndex())));
                            return;
                        case 110:
                            {
                                // Slot 1192 starts as the empty text and is replaced only when
                                // Shell.placeName() returns a name. Advance case 110 fails with
                                // 352 when it is still empty.
                                Resources.setValue(1192, (Object) Resources.emptyText);
                                String name;
                                if ((name = Shell.placeName()) != null) {
                                    Resources.setValue(1192, (Object) name);
                                }
                                ScreenStack.push(ScreenStack.load(1670));
                                return;
                            }
                        case 111:
                            {
                                Vector contacts;
                                // Hidden contacts are removed while walking from the end, so each
                                // removal shifts only elements already visited. An empty remainder
                                // shows error 739, and the vector is recycled in both branches.
                                int count = (contacts = Inputs.contacts()).size();
                                while (--count >= 0) {
                                    if (((Contact) contacts.elementAt(count)).isHidden()) {
                                        contacts.removeElementAt(count);
                                    }
                                }
                                if (contacts.size() == 0) {
                                    Inputs.showError(739);
                                } else {
                                    Keys.sort(contacts);
                                    ScreenStack.push(Messages.fill(ScreenStack.load(1686), contacts));
                                }
                                Buffers.recycle(contacts);
                                return;
                            }
                        case 112:
                            Inputs.showProgress();
                            return;
                        case 113:
                            AppUtil.applyStateFlags();
                            return;
                        case 114:
                            {
                                Resources.setValue(1193, (Object) Resources.emptyText);
                                String name;
                                if ((name = Shell.placeName()) != null) {
                                    Resources.setValue(1193, (Object) name);
                                }
                                ScreenStack.push(ScreenStack.load(1819));
                                return;
                            }
                        case 115:
                            ScreenStack.push(ScreenStack.load(2445));
                            Inputs.clearTemp();
                            return;
                        case 116:
                            {
                                // Commands 116 and 120 list the same places from
                                // ImageItem.places(); only the third argument of addEntry differs,
                                // 118 here and 6 in command 120.
                                Form form = ScreenStack.load(1835);
                                Enumeration places = ImageItem.places();
                                while (places.hasMoreElements()) {
                                    RecentItem place = (RecentItem) places.nextElement();
                                    form.addEntry(-1, place.name, 118, place);
                                }
                                ScreenStack.push(form);
                                return;
                            }
                        case 117:
                            // Links.setMode runs with 375 here. Commands 158 and 162 use 410.
                            Links.setMode(375);
                            ScreenStack.push(ScreenStack.load(1845));
                            return;
                        case 118:
                            {
                                Vector contacts;
                                int count = (contacts = Inputs.contacts()).size();
                                while (--count >= 0) {
                                    if (((Contact) contacts.elementAt(count)).isHidden()) {
                                        contacts.removeElementAt(count);
                                    }
                                }
                                if (contacts.size() == 0) {
                                    Inputs.showError(739);
                                } else {
                                    Keys.sort(contacts);
                                    ScreenStack.push(Messages.fill(ScreenStack.load(1873), contacts));
                                }
                                Buffers.recycle(contacts);
                                return;
                            }
                        case 119:
                            ScreenStack.push(ScreenStack.load(1883));
                            return;
                        case 120:
                            {
                                Form form = ScreenStack.load(1901);
                                Enumeration places = ImageItem.places();
                                while (places.hasMoreElements()) {
                                    RecentItem place = (RecentItem) places.nextElement();
                                    form.addEntry(-1, place.name, 6, place);
                                }
                                ScreenStack.push(form);
                                return;
                            }
                        case 121:
                            ScreenStack.push(ScreenStack.load(1911));
                            return;
                        case 122:
                            Messages.show(122, 534);
                            return;
                        case 123:
                            ScreenStack.push(Resources.currentContact().detailsForm());
                            return;
                        case 124:
                            ScreenStack.push(ScreenStack.load(3394));
                            return;
                        case 125:
                            {
                                Account account = Resources.currentAccount();
                                Vector matches = Buffers.newVector();
                                // Commands 125, 126 and 127 keep only contacts that can call, text
                                // or mail. No match shows error 739, and the advance case for each
                                // starts the matching action on the picked contact.
                                Enumeration contacts = account.contacts.elements();
                                while (contacts.hasMoreElements()) {
                                    Contact contact;
                                    if ((contact = (Contact) contacts.nextElement()).canCall()) {
                                        matches.addElement(contact);
                                    }
                                }
                                if (matches.size() > 0) {
                                    ScreenStack.push(Messages.fill(ScreenStack.load(3986), matches));
                                } else {
                                    Inputs.showError(739);
                                }
                                Buffers.recycle(matches);
                                return;
                            }
                        case 126:
                            {
                                Account account = Resources.currentAccount();
                                Vector matches = Buffers.newVector();
                                Enumeration contacts = account.contacts.elements();
                                while (contacts.hasMoreElements()) {
                                    Contact contact;
                                    if ((contact = (Contact) contacts.nextElement()).canText()) {
                                        matches.addElement(contact);
                                    }
                                }
                                if (matches.size() > 0) {
                                    ScreenStack.push(Messages.fill(ScreenStack.load(3976), matches));
                                } else {
                                    Inputs.showError(739);
                                }
                                Buffers.recycle(matches);
                                return;
                            }
                        case 127:
                            {
                                Account account = Resources.currentAccount();
                                Vector matches = Buffers.newVector();
                                Enumeration contacts = account.contacts.elements();
                                while (contacts.hasMoreElements()) {
                                    Contact contact;
                                    if ((contact = (Contact) contacts.nextElement()).canMail()) {
                                        matches.addElement(contact);
                                    }
                                }
                                if (matches.size() > 0) {
                                    ScreenStack.push(Messages.fill(ScreenStack.load(3966), matches));
                                } else {
                                    Inputs.showError(739);
                                }
                                Buffers.recycle(matches);
                                return;
                            }
                        case 128:
                            {
                                // The text is string 737, the contact's name and
                                // Buffers.string(16167). Advance case 128 then clears the contact
                                // and returns 4.
                                String prefix = Resources.getString(737);
                                StringBuffer buffer = Buffers.newBuffer().append(prefix);
                                Contact contact = Resources.currentContact();
                                StringBuffer text = buffer.append(contact.name);
                                Messages.show(128, text.append(Buffers.string((long) 16167)));
                                return;
                            }
                        case 129:
                            {
                                String prefix = Resources.getString(395);
                                StringBuffer buffer = Buffers.newBuffer().append(prefix);
                                Vector servers = Inputs.servers();
                                int position = 0;
                                int count;
                                // Server names are appended from the last index to the first after
                                // string 395, with '\0' between names but none after the name at
                                // index 0. A name equal to string 267 records count - i; for
                                // example, with 3 servers, a match at i = 2 gives position 1. No
                                // match leaves 0.
                                int i = count = servers.size();
                                while (--i >= 0) {
                                    Account server = (ServerAccount) servers.elementAt(i);
                                    String name = server.name;
                                    buffer.append(name);
                                    if (i != 0) {
                                        buffer.append('\0');
                                    }
                                    if (name.equals(Resources.getString(267))) {
                                        position = count - i;
                                    }
                                }
                                // Advance case 129 treats a positive position as a chosen server:
                                // it sets flag 266 and takes token number position from slot 1195.
                                // Position 0 stores the empty text in slot 267 instead.
                                Resources.setInt(1379, position);
                                String names = Buffers.finish(buffer);
                                Resources.setValue(1195, (Object) names);
                                ScreenStack.push(ScreenStack.load(1933));
                                return;
                            }
                        case 130:
                            ScreenStack.push(ScreenStack.load(4780));
                            return;
                        case 131:
                            ScreenStack.push(ScreenStack.load(1986));
                            return;
                        case 132:
                            ScreenStack.push(ScreenStack.load(2365));
                            return;
                        case 133:
                            return;
                        case 134:
                            return;
                        case 135:
                            Inputs.clearTemp();
                            ScreenStack.push(ScreenStack.load(4234));
                            return;
                        case 136:
                            return;
                        case 137:
                            ScreenStack.push(ScreenStack.load(4257));
                            // Screen 4257 is pushed first; Inputs.startLogin then runs only when
                            // flag 269 is set.
                            if (Resources.getFlag(269)) {
                                Inputs.startLogin();
                            }
                            return;
                        case 138:
                            ScreenStack.push(ScreenStack.load(5012));
                            return;
                        case 139:
                            // When flag 1421 is set, nothing is shown. Advance case 139 always
                            // continues with command 129.
                            if (!Resources.getFlag(1421)) {
                                Messages.show(139, 402);
                            }
                            return;
                        case 140:
                            ScreenStack.push(ScreenStack.load(4986));
                            return;
                        case 141:
                            {
                                Messages.showWait(141, 766);
                                Object value;
                                // A DataWriter in 1227 leaves only the wait screen. Otherwise
                                // 1227 must hold a String and the contact must be remote. An
                                // offline account shows error 300; an online one stores a pending
                                // pair in 1235 and starts a task.
                                if (!((value = Resources.slots[1227]) instanceof DataWriter)) {
                                    Contact contact = (RemoteContact) Resources.currentContact();
                                    String text = (String) value;
                                    int error;
                                    if (!contact.account.isOnline()) {
                                        error = 300;
                                    } else {
                                        Account owner = contact.account;
                                        String name = owner.name;
                                        String login = contact.account.login;
                                        // The pair stored in slot 1235 starts with null and
                                        // Keys.defaults[0]. The Task with code 17 gets the owner's
                                        // name, its login and the text. Popping screen 141 clears
                                        // slots 1235 and 1281.
                                        Object[] pending = {null, Keys.defaults[0]};
                                        Resources.slots[1235] = pending;
                                        new Task(17, new Object[]{name, login, text});
                                        error = 0;
                                    }
                                    if (error != 0) {
                                        Inputs.showError(300);
                                    }
                                }
                                return;
                            }
                        case 142:
                            {
                                // The contact's numbers are collected into slot 1261, and the
                                // owner's own name is skipped. Numbers that match a known contact
                                // add that contact's entry; any other number adds a plain entry
                                // with icon 154 whose data is the number string.
                                Form form = ScreenStack.load(4075);
                                RemoteContact contact = (RemoteContact) Resources.currentContact();
                                Account owner = (ServerAccount) contact.account;
                                Vector numbers;
                                contact.collect(numbers = Resources.getVector(1261));
                                for (int i = 0; i < numbers.size(); i++) {
                                    String number = MathUtil.elementAt(numbers, i);
                                    if (!AppUtil.safeEquals(number, owner.name)) {
                                        RemoteContact known;
                                        if ((known = (RemoteContact) owner.lookup(number)) != null) {
                                            form.add(known.entry());
                                        } else {
                                            form.addEntry(154, number, 0, number);
                                        }
                                    }
                                }
                                // With no entries, the form stops being selectable and shows
                                // content 749. It keeps its actions but relabels the first soft
                                // key with string 987. Slot 1261 is cleared after the push.
                                if (form.items.size() == 0) {
                                    form.selectable = false;
                                    Form notice = form.setContent(749);
                                    notice.setSoftKeys(Resources.getString(987), Resources.getString(1000), notice.okAction,
                                            notice.backAction, notice.fireAction);
                                }
                                ScreenStack.push(form);
                                Resources.clear(1261);
                                return;
                            }
                        case 143:
                            {
                                Resources.setInt(2655, 0);
                                String prefix = Resources.getString(748);
                                // The suggested name is string 748 followed by 1 + (slot 63 mod
                                // 1000); for example, 1234 in slot 63 gives 235. Advance case 143
                                // increments slot 63 after a successful send, so the next
                                // suggestion differs.
                                Resources.setText(1235, Buffers.newBuffer().append(prefix).append(1 + Resources.getInt(63) % 1000));
                                ScreenStack.push(GameTasks.prepare(ScreenStack.load(4054), (ServerAccount) Resources.currentAccount(), null));
                                return;
                            }
                        case 144:
                            // Commands 143 and 144 both prepare a form through GameTasks.prepare.
                            // Command 143 passes the current ServerAccount and no contact; command
                            // 144 passes only the current contact.
                            ScreenStack.push(GameTasks.prepare(ScreenStack.load(4085), null, Resources.currentContact()));
                            return;
                        case 145:
                            Resources.clear(1258);
                            // Slot 1258 is cleared first. The position is the index of the
                            // selected name in the contact's account, which must be a
                            // ServerAccount.
                            Messages.show(145, 705, ((ServerAccount) Resources.currentContact().account).indexOf(Inputs.selectedName()));
                            return;
                        case 146:
                            // Flag 1403 is set when Inputs.accounts() holds more than one account;
                            // command 1 derives the same flag from slot 1184.
                            Resources.setFlag(1403, MathUtil.count(Inputs.accounts()) > 1);
                            ScreenStack.push(ScreenStack.load(2467));
                            return;
                        case 147:
                            {
                                String[] entry;
                                // Entry element 0 goes to slot 1228 and element 1 follows string
                                // 522 in slot 1227. Slot 524 is cleared only when slot 282 is
                                // non-zero. A non-null slot 1232 is copied and then cleared, and
                                // the data is refreshed before screen 2426 opens.
                                if ((entry = Inputs.latestEntry()) != null) {
                                    Resources.setValue(1228, (Object) entry[0]);
                                    String prefix = Resources.getString(522);
                                    Resources.setText(1227, Buffers.newBuffer().append(prefix).append(entry[1]));
                                    if (Resources.getInt(282) != 0) {
                                        Resources.clear(524);
                                    }
                                    Resources.copy(1229, 524);
                                    if (Resources.getString(1232) != null) {
                                        Resources.copy(1229, 1232);
                                        Resources.clear(1232);
                                    }
                                    Resources.refresh(true);
                                    ScreenStack.push(ScreenStack.load(2426));
                                    return;
                                }
                            }
                            // Without an entry, falls through to closing.
                        case 180:
                            // Command 180, and command 147 without an entry, close everything and
                            // then leave through the return after the switch.
                            Inputs.closeAll();
                            break;
                        case 148:
                            return;
                        case 149:
                            return;
                        case 150:
                            {
                                Inputs.loadFields();
                                RemoteContact contact = (RemoteContact) Resources.currentContact();
                                ServerAccount account = (ServerAccount) contact.account;
                                Object[] request = new Object[4];
                                // The request header starts with 4194304 and the contact's key,
                                // followed by four more little-endian ints. The four-element array
                                // carries the request, Keys.key(10), the contact and Long 1;
                                // advance case 144 builds the same shape with Long 2.
                                DataWriter header = new DataWriter().writeIntLE(4194304).str(contact.key);
                                request[0] = Inputs.request(account, 4104, header.writeIntLE(0).writeIntLE(0).writeIntLE(4).writeIntLE(1));
                                request[1] = Keys.key(10);
                                request[2] = contact;
                                request[3] = new Long(1L);
                                Messages.show(150, 505, account.apply(account.wrap(request)));
                                return;
                            }
                        case 151:
                            ScreenStack.push(ScreenStack.load(3187));
                            return;
                        case 152:
                            ImageItem.reset();
                            ScreenStack.push(ScreenStack.load(3217));
                            return;
                        case 153:
                            Inputs.showAccounts();
                            return;
                        case 154:
                            ScreenStack.push(ScreenStack.load(2028));
                            return;
                        case 155:
                            {
                                Vector features;
                                int count;
                                // An empty feature list shows error 403. Otherwise each feature
                                // becomes a widget that starts checked unless the feature is in
                                // Platform.disabledFeatures. Advance case 155 relies on the
                                // widgets keeping the featureList order.
                                if ((count = MathUtil.count(features = Platform.featureList())) == 0) {
                                    Inputs.showError(403);
                                    return;
                                }
                                Form form = ScreenStack.load(2044);
                                for (int i = 0; i < count; i++) {
                                    Object feature = features.elementAt(i);
                                    form.add(Widgets.create(Platform.featureName(feature), !Platform.disabledFeatures.contains(feature)));
                                }
                                ScreenStack.push(form);
                                return;
                            }
                        case 156:
                            GameTasks.loadFilters();
                            return;
                        case 157:
                            // Command 157 is the one case here that uses ScreenStack.replace
                            // instead of push.
                            ScreenStack.replace(ScreenStack.load(4269));
                            return;
                        case 158:
                            // Slot 2065 is 406 when flag 1383 is set and 407 otherwise.
                            Resources.setInt(2065, Resources.getFlag(1383) ? 406 : 407);
                            Links.setMode(410);
                            ScreenStack.push(ScreenStack.load(2054));
                            return;
                        case 159:
                            {
                                Vector servers;
                                int count;
                                // The server list is shown only when flag 266 is clear and at
                                // least one server exists; entries are added from the last server
                                // to the first. Otherwise Inputs.showAccounts runs.
                                if (!Resources.getFlag(266) && (count = (servers = Inputs.servers()).size()) > 0) {
                                    Form form = ScreenStack.load(2083);
                                    while (--count >= 0) {
                                        ServerAccount server = (ServerAccount) servers.elementAt(count);
                                        String name;
                                        form.addEntry(server.icon(), name = server.name, 153, name);
                                    }
                                    ScreenStack.push(form);
                                    return;
                                }
                                Inputs.showAccounts();
                                return;
                            }
                        case 160:
                            {
                                // The text is string 756 followed by the string at 756 plus the
                                // profile level; for example, level 2 gives string 758.
                                // Keys.startTime is set just before screen 4174 opens.
                                StringBuffer buffer = new StringBuffer(Resources.getString(756));
                                buffer.append(Resources.getString(((ServerAccount) Resources.currentAccount()).profile.level + 756));
                                Resources.setText(1280, buffer);
                                Keys.startTime = System.currentTimeMillis();
                                ScreenStack.push(ScreenStack.load(4174));
                                return;
                            }
                        case 161:
                            Messages.showWait(161, 834);
                            return;
                        case 162:
                            Links.setMode(410);
                            ScreenStack.push(ScreenStack.load(4186));
                            return;
                        case 163:
                            {
                                Resources.setInt(1520, 0);
                                String prefix = Resources.getString(977);
                                Messages.show(163, Buffers.newBuffer().append(prefix));
                                return;
                            }
                        case 164:
                            Buffers.openOrderForm();
                            return;
                        case 165:
                            {
                                Messages.showWait(165, 506);
                                // The array from Messages.pending() is stored in slot 1214 after
                                // Messages.showWait(165, 506) has run.
                                Object[] pending = Messages.pending();
                                Resources.slots[1214] = pending;
                                return;
                            }
                        case 166:
                            ScreenStack.push(ScreenStack.load(4095));
                            return;
                        case 167:
                            ScreenStack.push(ScreenStack.load(2101));
                            return;
                        case 168:
                            Keys.openSettings();
                            return;
                        case 169:
                            Keys.openThemes();
                            return;
                        case 170:
                            {
                                Form form = ScreenStack.load(2119);
                                // Slot 1198 must hold a Menu. Its sources are listed from last to
                                // first, each entry carrying its Sized source as data, and the
                                // slot is cleared after the push.
                                Menu list = (Menu) Resources.slots[1198];
                                Vector sources;
                                int count = (sources = list.sources).size();
                                while (--count >= 0) {
                                    Sized source = (Sized) sources.elementAt(count);
                                    form.addEntry(-1, source.label(), 0, source);
                                }
                                ScreenStack.push(form);
                                Resources.clear(1198);
                                return;
                            }
                        case 171:
                            Messages.show(171, 762);
                            // Slot 286 is set to 1 after the notice is shown; advance case 171
                            // hands the result to Inputs.onNoticeClosed.
                            Resources.setInt(286, 1);
                            return;
                        case 172:
                            {
                                Form form = ScreenStack.load(2129);
                                Vector servers;
                                // Entries from Inputs.phones() are added from last to first with
                                // icon 156, and each carries its ServerAccount as data.
                                int count = MathUtil.count(servers = Inputs.phones());
                                while (--count >= 0) {
                                    ServerAccount server;
                                    form.addEntry(156, (server = (ServerAccount) servers.elementAt(count)).name, 0, server);
                                }
                                ScreenStack.push(form);
                                return;
                            }
                        case 173:
                            Messages.show(173, 415);
                            return;
                        case 174:
                            ScreenStack.push(ScreenStack.load(2141));
                            return;
                        case 175:
                            ScreenStack.push(ScreenStack.load(2161));
                            return;
                        case 176:
                            return;
                        case 177:
                            // The pending value is reset to null before screen 2190 opens.
                            Resources.setPending(null);
                            ScreenStack.push(ScreenStack.load(2190));
                            return;
                        case 178:
                            ScreenStack.push(ScreenStack.load(2222));
                            return;
                        case 179:
                            Messages.showWait(179, 505);
                            return;
                        default:
                            break;
                    }
                    return;
                }
            }
            // Reached only while the command is still on the stack or a form with layoutMode 7 or
            // 8 is open; popScreen removes the last form before the loop tests again.
            popScreen();
        }
    }

    /**
     * Handles the choice made on the top screen and runs the command it leads to.
     */
    public static final void advance() {
        // Busy and repaint are set before the handler runs, so a handler that returns -1 still
        // leaves them set.
        Inputs.busy = true;
        Inputs.repaint = true;
        // The form, title, choice and item data are read once, before any handler runs. Cases that
        // pop the screen, such as 63 and 79, therefore still work with the values of the form that
        // was on top.
        Form form = ScreenStack.top();
        String text = ScreenStack.topTitle();
        int choice = ScreenStack.topHeight();
        Widgets item;
        Object data;
        if ((item = ScreenStack.topMenu()) == null) {
            data = null;
        } else {
            data = item.data;
        }
        int next = 0;
        // Each case sets next: -1 keeps the screen, 12 pops it, 0 falls back to the form's
        // okAction, and any other value is the command to dispatch. Ids with no case, such as 12
        // or 31, leave next at 0.
        switch (ScreenStack.top().id) {
            case 1:
                next = Inputs.onAccountsMenu(choice);
                break;
            case 2:
                next = 0;
                break;
            case 3:
                next = GameTasks.resolveErrorCode(choice);
                break;
            case 4:
                next = ModeScreen.select();
                break;
            case 5:
                next = Inputs.onAccountOptions(choice);
                break;
            case 6:
                // For screen 6, ImageItem.close runs only while flag 1490 is clear.
                if (!Resources.getFlag(1490)) {
                    ImageItem.close(form);
                }
                next = 0;
                break;
            case 7:
                next = 0;
                break;
            case 8:
                next = Inputs.onMediaMenu(choice);
                break;
            case 9:
                next = 0;
                break;
            case 10:
                // Screen 10 always leads to command 55, which dispatch turns into
                // Messages.showWait(55, 738).
                next = 55;
                break;
            case 11:
                next = Inputs.onContactNotice();
                break;
            case 13:
                next = -1;
                break;
            case 14:
                next = Keys.onVersionScreen();
                break;
            case 15:
                next = Inputs.onAccountPick(text, data);
                break;
            case 16:
                next = 0;
                break;
            case 17:
                next = Inputs.onIconChoice(choice);
                break;
            case 18:
                next = 0;
                break;
            case 19:
                {
                    Messages.confirm();
                    String[] inputs;
                    // fields[0] is the name from slot 1245, made non-null, and the text inputs
                    // follow in order. For example, two inputs give an array of length 3.
                    Object[] fields = new Object[(inputs = MathUtil.inputs(false)).length + 1];
                    fields[0] = MathUtil.orEmpty(Resources.getString(1245));
                    for (int i = 0; i < inputs.length; i++) {
                        fields[i + 1] = inputs[i];
                    }
                    Contact contact = Resources.currentContact();
                    int error;
                    // RemoteDataLoader contacts are renamed in place and never fail. Other contacts go
                    // through account.update, and a non-zero result becomes a failure.
                    if (contact.isGroup()) {
                        contact.rename((String) fields[0]);
                        Inputs.repaint = true;
                        error = 0;
                    } else {
                        error = contact.account.update(contact, fields);
                    }
                    next = 0 != error ? Inputs.fail(error) : 0;
                    break;
                }
            case 20:
                next = Inputs.onConnectionMenu(choice);
                break;
            case 21:
                // Only a BasicAccount applies its status; for any other account type next stays 0.
                Messages.confirm();
                next = Resources.currentAccount() instanceof BasicAccount
                        ? ((BasicAccount) Resources.currentAccount()).applyStatus() : 0;
                break;
            case 22:
                {
                    Messages.confirm();
                    ServerAccount account = (ServerAccount) Resources.currentAccount();
                    String name = MathUtil.orEmpty(Resources.getString(1245));
                    String[] numbers = MathUtil.inputs(false);
                    int error;
                    // The checks run in order: offline gives 300, an empty name gives 685 and no
                    // numbers gives 686, so the first failing check sets the error.
                    if (!account.isOnline()) {
                        error = 300;
                    } else if (!MathUtil.hasText(name)) {
                        error = 685;
                    } else {
                        int length;
                        if ((length = numbers.length) != 0) {
                            Enumeration contacts = account.contacts.elements();
                            // Refuses numbers that already belong to a contact.
                            search: while (true) {
                                if (!contacts.hasMoreElements()) {
                                    RemoteDataLoader request = account.defaultLoader();
                                    Object[] params = new Object[5];
                                    String joined;
                                    // The request carries the name and the numbers joined by
                                    // MathUtil.join. The five-element array adds Keys.key(5), the
                                    // name, the joined numbers and the account's default loader.
                                    // Its result from account.apply becomes the error.
                                    params[0] = Inputs.request(account, 4121,
                                            new DataWriter().writeIntLE(1048576).writeIntLE(103).str(Resources.getString(1177)).writeField(name)
                                            .str(joined = MathUtil.join(numbers)).num(8));
                                    params[1] = Keys.key(5);
                                    params[2] = name;
                                    params[3] = joined;
                                    params[4] = request;
                                    error = account.apply(account.wrap(params));
                                    break;
                                }
                                RemoteContact contact = (RemoteContact) contacts.nextElement();
                                // For each contact the numbers are tried from the last to the
                                // first. Running past index 0 moves on to the next contact through
                                // continue search, and any match ends the search with error 487.
                                int i = length;
                                do {
                                    if (--i < 0) {
                                        continue search;
                                    }
                                } while (!contact.hasNumber(numbers[i]));
                                error = 487;
                                break;
                            }
                        } else {
                            error = 686;
                        }
                    }
                    next = 0 != error ? Inputs.fail(error) : 0;
                    break;
                }
            case 23:
                next = 0;
                break;
            case 24:
                next = 0;
                break;
            case 25:
                next = Inputs.onAccountList(choice, data);
                break;
            case 26:
                // Slot 4221 is set from slot 72 again, then the stack is cleared before settings
                // are applied and the session, keys and image cache reload.
                Messages.confirm();
                Resources.setInt(4221, Resources.getInt(72));
                ScreenStack.clear();
                Resources.settings().apply();
                Session.reset();
                Keys.reload();
                GameTasks.loadImageCache();
                next = 0;
                break;
            case 27:
                next = Messages.confirm();
                break;
            case 28:
                next = Messages.confirm();
                break;
            case 29:
                Messages.confirm();
                // The session is reset only when the value chosen in 4221 differs from the one in
                // 243 that command 29 copied in.
                if (Resources.getInt(4221) != Resources.getInt(243)) {
                    Session.reset();
                }
                next = 0;
                break;
            case 30:
                next = ContactView.handle(text, choice);
                break;
            case 32:
                next = Keys.onItem(text, item);
                break;
            case 33:
                next = Messages.confirm();
                break;
            case 34:
                {
                    // With no current account, counters 0 to 3 at this index are reset in both of
                    // their slots. With an account, each index owns two entries of
                    // account.counters; for example, index 3 clears entries 6 and 7.
                    int index = Resources.getInt(1454);
                    Account account;
                    if ((account = Resources.currentAccount()) == null) {
                        for (int i = 0; i < 4; i++) {
                            Inputs.resetCounter(i, index, 0);
                            Inputs.resetCounter(i, index, 1);
                        }
                    } else {
                        int[] counters = account.counters;
                        account.counters[index + index + 1] = 0;
                        counters[index + index] = 0;
                    }
                    next = 0;
                    break;
                }
            case 35:
                next = Inputs.onPreferences(choice);
                break;
            case 36:
                next = 0;
                break;
            case 37:
                next = -1;
                break;
            case 38:
                next = 0;
                break;
            case 39:
                next = Inputs.onServerPick(data);
                break;
            case 40:
                next = 0;
                break;
            case 41:
                next = -1;
                break;
            case 42:
                next = -1;
                break;
            case 43:
                {
                    // The form position, the title and the message id are stored in slots 1458,
                    // 1286 and 1287. Commands 48, 51 and 52 read the id back from 1287, and an
                    // item with no data stores null there.
                    Resources.setInt(1458, form.position);
                    Resources.setValue(1286, (Object) text);
                    NodeEntry message = (NodeEntry) data;
                    String id;
                    if (message != null) {
                        id = message.id;
                    } else {
                        id = null;
                    }
                    Resources.setValue(1287, (Object) id);
                    next = 0;
                    break;
                }
            case 44:
                next = -1;
                break;
            case 45:
                next = -1;
                break;
            case 46:
                next = 0;
                break;
            case 47:
                next = 0;
                break;
            case 48:
                next = -1;
                break;
            case 49:
                {
                    Messages.confirm();
                    int error;
                    // The query runs only when slot 4224 holds 4. Subtraction binds before the
                    // shift, so 160 in slot 4221 gives (3 << 8) + 4 = 772. A non-zero result is
                    // passed to Inputs.fail.
                    next = Resources.getInt(4224) == 4
                            && 0 != (error = ((ServerAccount) Resources.currentAccount()).query((Resources.getInt(4221) - 157 << 8) + 4))
                            ? Inputs.fail(error) : 0;
                    break;
                }
            case 50:
                Messages.confirm();
                next = 0;
                break;
            case 51:
                next = Keys.onMessageMenu(text);
                break;
            case 52:
                next = 0;
                break;
            case 53:
                next = GameTasks.runAction(text);
                break;
            case 54:
                {
                    Messages.confirm();
                    Vector addresses = Buffers.newVector();
                    StringBuffer buffer = Buffers.newBuffer();
                    String input;
                    int length = (input = MathUtil.orEmpty(Resources.getString(1293))).length();
                    // Splits the input on ';', ',' and ' '.
                    for (int i = 0; i <= length; i++) {
                        char c;
                        if ((c = i == length ? ';' : input.charAt(i)) != ';' && c != ',' && c != ' ') {
                            buffer.append(c);
                        } else {
                            String address;
                            if (!AppUtil.isEmpty(address = AppUtil.drainToString(buffer))) {
                                addresses.addElement(address);
                            }
                        }
                    }
                    int result;
                    if (MathUtil.count(addresses) != 0) {
                        boolean invalid = false;
                        int count = MathUtil.count(addresses);
                        while (--count >= 0) {
                            String address = (String) addresses.elementAt(count);
                            int at;
                            if ((at = address.indexOf(64)) > 0 && address.indexOf(46) > 0 && address.indexOf(32) < 0
                                    && at == address.lastIndexOf(64) && address.indexOf(44) < 0) {
                                continue;
                            }
                            invalid = true;
                        }
                        // One invalid address fails the whole list with 838. A list with no
                        // addresses fails with 835.
                        result = invalid ? Inputs.fail(838) : 0;
                    } else {
                        result = Inputs.fail(835);
                    }
                    next = result;
                    break;
                }
            case 55:
                next = -1;
                break;
            case 56:
                Messages.confirm();
                // Inputs.stopAlert runs only when flag 90 is set.
                if (Resources.getFlag(90)) {
                    Inputs.stopAlert();
                }
                next = 0;
                break;
            case 57:
                next = -1;
                break;
            case 58:
                next = Inputs.onOptionsMenu(choice);
                break;
            case 59:
                next = Keys.submitForm();
                break;
            case 60:
                next = Inputs.onTextEntry(text);
                break;
            case 61:
                // Screen 61 always leads to command 42, which sends the ids in slot 1297.
                next = 42;
                break;
            case 62:
                next = GameTasks.runCommand(text, choice);
                break;
            case 63:
                Inputs.repaint = true;
                // The settings snapshot is restored and the screen popped before next is set to
                // 84, so command 84 runs with the restored values and reads the text box into slot
                // 1222.
                Resources.restore(Resources.settings().snapshot());
                popScreen();
                next = 84;
                break;
            case 64:
                next = Inputs.onActionPrompt(choice);
                break;
            case 65:
                {
                    Messages.confirm();
                    // The server string is split on ',' again, and the element at the index in
                    // slot 1435 goes to slot 1257. The same split in command 65 produced the
                    // labels the user chose from.
                    Object server = MathUtil.split(Resources.currentProfile().servers, ',').elementAt(Resources.getInt(1435));
                    Resources.slots[1257] = server;
                    next = 0;
                    break;
                }
            case 66:
                {
                    Messages.confirm();
                    Account account = ((FieldMap) Resources.slots[1262]).getSource();
                    int error;
                    // The source account comes from the FieldMap in slot 1262. The contact's group
                    // is the element of slot 1267 at the index in slot 1451. Any non-zero error
                    // from addContact becomes Inputs.fail.
                    next = 0 != (error = account.addContact(MathUtil.orEmpty(Resources.getString(1263)),
                            MathUtil.orEmpty(Resources.getString(1264)), MathUtil.orEmpty(Resources.getString(1265)),
                            (RemoteDataLoader) Resources.getVector(1267).elementAt(Resources.getInt(1451)), Resources.getFlag(1453)))
                            ? Inputs.fail(error) : 0;
                    break;
                }
            case 67:
                next = Inputs.onHostText(text);
                break;
            case 68:
                next = Inputs.onHostConfirm();
                break;
            case 69:
                {
                    Messages.confirm();
                    Account account = Resources.currentAccount();
                    int error;
                    next = 0 != (error = account.setStatus(MathUtil.orEmpty(Resources.getString(1238)))) ? Inputs.fail(error) : 0;
                    break;
                }
            case 70:
                {
                    Messages.confirm();
                    RemoteDataLoader group = Resources.currentGroup();
                    int error;
                    next = 0 != (error = group.rename(MathUtil.orEmpty(Resources.getString(1249)))) ? Inputs.fail(error) : 0;
                    break;
                }
            case 71:
                next = Keys.confirmDelete();
                break;
            case 72:
                next = -1;
                break;
            case 73:
                // The picked item's data goes to slot 1262, where commands 103 and 107 expect a
                // FieldMap.
                Resources.slots[1262] = data;
                next = 0;
                break;
            case 74:
                next = -1;
                break;
            case 75:
                next = -1;
                break;
            case 76:
                next = Links.result();
                break;
            case 77:
                next = Inputs.confirmRemoveAccount();
                break;
            case 78:
                next = -1;
                break;
            case 79:
                popScreen();
                popScreen();
                next = 0;
                break;
            case 80:
                next = Inputs.onSortChoice(choice);
                break;
            case 81:
                next = -1;
                break;
            case 82:
                next = -1;
                break;
            case 83:
                next = Inputs.onRegister();
                break;
            case 84:
                next = Keys.onCountryEntry(text, choice);
                break;
            case 85:
                next = -1;
                break;
            case 86:
                next = Inputs.onGroupPick(data);
                break;
            case 87:
                next = Keys.onCountryText(text);
                break;
            case 88:
                next = Inputs.onAlertChoice(choice);
                break;
            case 89:
                next = -1;
                break;
            case 90:
                next = Inputs.onAboutChoice(data);
                break;
            case 91:
                next = Inputs.onNetworkChoice(choice);
                break;
            case 92:
                next = GameTasks.handleCommand(text, choice);
                break;
            case 93:
                next = Inputs.onSymbolChoice(choice);
                break;
            case 94:
                next = Inputs.onTemplate(text);
                break;
            case 95:
                next = Inputs.onTemplate(text);
                break;
            case 96:
                // The FieldMap in slot 1258 chooses the follow-up: 130 with a target, -1 when
                // simple, and otherwise the command in slot 3565, which command 96 set to 102.
                next = ((FieldMap) Resources.slots[1258]).hasTarget() ? 130
                        : ((FieldMap) Resources.slots[1258]).isSimple() ? -1 : Resources.getInt(3565);
                break;
            case 97:
                next = Inputs.onHostPick(data);
                break;
            case 98:
                next = Inputs.onTemplate(text);
                break;
            case 99:
                next = Inputs.onTemplateSend(text);
                break;
            case 100:
                next = Keys.onPlaceChoice(choice, data);
                break;
            case 101:
                next = Inputs.onPlaceSelect(data);
                break;
            case 102:
                next = -1;
                break;
            case 103:
                // Same choice as screen 96, minus the simple check; command 103 stored 107 in slot
                // 3565.
                next = ((FieldMap) Resources.slots[1262]).hasTarget() ? 130 : Resources.getInt(3565);
                break;
            case 104:
                next = Inputs.onDisplayChoice(choice);
                break;
            case 105:
                {
                    int result;
                    // A Links result of 0 becomes command 4, which opens the mode screen; any
                    // other result is dispatched as given.
                    next = 0 == (result = Links.result()) ? 4 : result;
                    break;
                }
            case 106:
                next = 0;
                break;
            case 107:
                next = -1;
                break;
            case 108:
                next = Inputs.onPlaybackDone();
                break;
            case 109:
                next = ((ExtendedAccount) Resources.currentAccount()).chooseStatus(choice);
                break;
            case 110:
                Messages.confirm();
                next = AppUtil.isEmpty(MathUtil.orEmpty(Resources.getString(1192))) ? Inputs.fail(352) : 0;
                break;
            case 111:
                next = Inputs.onContactShare(data);
                break;
            case 112:
                next = -1;
                break;
            case 113:
                next = AppUtil.handleAction(choice);
                break;
            case 114:
                {
                    Messages.confirm();
                    String name;
                    int result;
                    if (AppUtil.isEmpty(name = MathUtil.orEmpty(Resources.getString(1193)))) {
                        result = Inputs.fail(372);
                    } else {
                        // The last Shell position is the default. A valid fallback source replaces
                        // it and is stopped after reading.
                        long latitude = Shell.lastY;
                        long longitude = Shell.lastX;
                        Sized source;
                        // A running position source overrides the last Shell position and is
                        // stopped after reading. Case 154 does the same.
                        if ((source = Shell.fallback) != null && source.isValid()) {
                            latitude = source.latitude();
                            longitude = source.longitude();
                            source.stop();
                        }
                        // The new place gets mode 4 and the int from slot 39. AppUtil.addRecent
                        // puts it into slot 1343 with the arguments 0 and 50 before the list is
                        // saved with 226 and added to Shell.
                        RecentItem place = new RecentItem(name, 0L, 0L, 0L, 0L, latitude, longitude, Resources.getInt(39));
                        place.mode = 4;
                        Vector places;
                        AppUtil.addRecent(places = Resources.getVector(1343), place, 0, 50);
                        AppUtil.saveList(places, 226);
                        Shell.addPlace(place);
                        result = 0;
                    }
                    next = result;
                    break;
                }
            case 115:
                {
                    Messages.confirm();
                    String name;
                    int result;
                    if (AppUtil.isEmpty(name = MathUtil.orEmpty(Resources.getString(1229)))) {
                        result = Inputs.fail(523);
                    } else {
                        ServerAccount account = (ServerAccount) Resources.currentContact().account;
                        boolean quick = Resources.getFlag(1451);
                        long time = Resources.getLong(1411);
                        int error;
                        if (!account.isOnline()) {
                            error = 300;
                        } else {
                            GameTasks.enqueue(Resources.getString(496));
                            // The request kind is 5 when flag 1451 is set and 20 otherwise. The
                            // name and the time from slot 1411 follow it. An offline account fails
                            // with 300 before anything is queued.
                            int kind = quick ? 5 : 20;
                            error = account.apply(Inputs.request(account, 4196, new DataWriter().writeIntLE(kind).writeField(name).time(time)));
                        }
                        result = 0 != error ? Inputs.fail(error) : 0;
                    }
                    next = result;
                    break;
                }
            case 116:
                next = Inputs.onPlaceOpen(data);
                break;
            case 117:
                next = Inputs.onSearchText(text);
                break;
            case 118:
                next = Inputs.onContactSend(data);
                break;
            case 119:
                next = Inputs.onFilterChoice(choice);
                break;
            case 120:
                next = Inputs.onPlacePick(data);
                break;
            case 121:
                next = Inputs.onLayoutChoice(choice);
                break;
            case 122:
                next = Inputs.onListDone();
                break;
            case 123:
                next = Inputs.onDetailsPick(data);
                break;
            case 124:
                next = 0;
                break;
            case 125:
                {
                    Contact contact;
                    int error;
                    // A null data item gives 0, so the okAction decides. A non-null contact fails
                    // only when startCall returns non-zero; cases 126 and 127 do the same with
                    // text and mail.
                    next = null != (contact = (Contact) data) && 0 != (error = contact.startCall()) ? Inputs.fail(error) : 0;
                    break;
                }
            case 126:
                {
                    Contact contact;
                    int error;
                    next = null != (contact = (Contact) data) && 0 != (error = contact.startText()) ? Inputs.fail(error) : 0;
                    break;
                }
            case 127:
                {
                    Contact contact;
                    int error;
                    next = null != (contact = (Contact) data) && 0 != (error = contact.startMail()) ? Inputs.fail(error) : 0;
                    break;
                }
            case 128:
                Resources.currentContact().clear();
                next = 4;
                break;
            case 129:
                {
                    Messages.confirm();
                    // Slot 44 is set to 1. TileCache.initialize runs only when string 233 exists,
                    // before the server choice from command 129 is applied.
                    Resources.setInt(44, 1);
                    if (Resources.getString(233) != null) {
                        TileCache.initialize();
                    }
                    int position;
                    if ((position = Resources.getInt(1379)) > 0) {
                        Resources.setInt(266, 1);
                        String server = MathUtil.token(1195, position);
                        Resources.setValue(267, (Object) server);
                    } else {
                        Resources.setValue(267, (Object) Resources.emptyText);
                    }
                    next = 0;
                    break;
                }
            case 130:
                next = Inputs.onHelpChoice(choice);
                break;
            case 131:
                next = Inputs.onNameText(text);
                break;
            case 132:
                next = Inputs.onStartupChoice(choice);
                break;
            case 133:
                next = 0;
                break;
            case 134:
                next = 0;
                break;
            case 135:
                Messages.confirm();
                next = AppUtil.isEmpty(MathUtil.orEmpty(Resources.getString(1227))) ? Inputs.fail(765) : 0;
                break;
            case 136:
                next = AppUtil.dispatchAndCommit(text, data);
                break;
            case 137:
                next = -1;
                break;
            case 138:
                next = Messages.confirm();
                break;
            case 139:
                // Screen 139 always continues with command 129, the server list.
                next = 129;
                break;
            case 140:
                next = Messages.confirm();
                break;
            case 141:
                next = -1;
                break;
            case 142:
                {
                    int result;
                    // No data keeps the screen. A String number becomes a new FieldMap in slot
                    // 1262, built from the contact's account with that number as both phone and
                    // name, and leads to command 66. Any other data, such as a known contact's
                    // entry, fails with 750.
                    if (data != null) {
                        if (data instanceof String) {
                            FieldMap composer = FieldMap.fromAttributes(Resources.currentContact().account).withPhoneNumber((String) data)
                                    .withName((String) data);
                            Resources.slots[1262] = composer;
                            result = 66;
                        } else {
                            result = Inputs.fail(750);
                        }
                    } else {
                        result = -1;
                    }
                    next = result;
                    break;
                }
            case 143:
                {
                    Messages.confirm();
                    String name;
                    int result;
                    // An empty name fails with 302 and an empty checked list with 752; only then
                    // is the request built.
                    if (AppUtil.isEmpty(name = MathUtil.orEmpty(Resources.getString(1235)))) {
                        result = Inputs.fail(302);
                    } else {
                        Vector selected;
                        if ((selected = GameTasks.checked(form, 3)).size() != 0) {
                            ServerAccount account = (ServerAccount) Resources.currentAccount();
                            boolean includeSelf = Resources.getFlag(2655);
                            DataWriter members = new DataWriter();
                            int count = selected.size();
                            // The member list is the count followed by the checked names from last
                            // to first. When flag 2655 is set, the account's own name is appended
                            // after the nested list.
                            DataWriter list = members.writeIntLE(count);
                            while (--count >= 0) {
                                list.str((String) selected.elementAt(count));
                            }
                            DataWriter body = new DataWriter().nest(list);
                            Object[] params = new Object[3];
                            DataWriter header = new DataWriter().writeIntLE(128).num(8).writeField(name).num(12);
                            DataWriter content;
                            if (includeSelf) {
                                content = body.str(account.name);
                            } else {
                                content = body;
                            }
                            params[0] = Inputs.request(account, 4121, header.nest(content));
                            params[1] = Keys.key(15);
                            params[2] = name;
                            int error;
                            if (0 != (error = account.apply(account.wrap(params)))) {
                                result = Inputs.fail(error);
                            } else {
                                // Slot 63 grows only after a successful send, which changes the
                                // name command 143 suggests next time.
                                Resources.increment(63, 1);
                                result = 0;
                            }
                        } else {
                            result = Inputs.fail(752);
                        }
                    }
                    next = result;
                    break;
                }
            case 144:
                {
                    Vector selected;
                    int result;
                    // The checked names are written with their count, last to first, inside a
                    // nested block led by 3. The four-element array matches command 150's shape
                    // but ends with Long 2 instead of 1.
                    if ((selected = GameTasks.checked(form, 0)).size() != 0) {
                        RemoteContact contact = (RemoteContact) Resources.currentContact();
                        ServerAccount account = (ServerAccount) contact.account;
                        DataWriter members = new DataWriter();
                        int count = selected.size();
                        DataWriter list = members.writeIntLE(count);
                        while (--count >= 0) {
                            list.str((String) selected.elementAt(count));
                        }
                        Object[] params = new Object[4];
                        DataWriter header = new DataWriter().writeIntLE(4194304).str(contact.key);
                        params[0] = Inputs.request(account, 4104, header.writeIntLE(0).writeIntLE(0).nest(new DataWriter().writeIntLE(3).nest(list)));
                        params[1] = Keys.key(10);
                        params[2] = contact;
                        params[3] = new Long(2L);
                        int error;
                        result = 0 != (error = account.apply(account.wrap(params))) ? Inputs.fail(error) : 0;
                    } else {
                        result = Inputs.fail(752);
                    }
                    next = result;
                    break;
                }
            case 145:
                next = -1;
                break;
            case 146:
                next = Inputs.onTransferChoice(choice);
                break;
            case 147:
                {
                    Messages.confirm();
                    String value;
                    int result;
                    if (AppUtil.isEmpty(value = MathUtil.orEmpty(Resources.getString(1229)))) {
                        result = Inputs.fail(523);
                    } else {
                        Account account = (ServerAccount) Resources.currentAccount();
                        // The note is string 1228 only when flag 1410 is set, and the empty text
                        // otherwise. The Task with code 17 gets the account name, the login, the
                        // encoded value and the note through one DataWriter.
                        String extra = Resources.getFlag(1410) ? Resources.getString(1228) : null;
                        String accountName = account.name;
                        String login = account.login;
                        String note = MathUtil.orEmpty(extra);
                        DataWriter writer = new DataWriter().writeInt(1442790).writeInt(1049616).appendLongCode(4022591);
                        new Task(17, writer.writeName(accountName).appendLongCode(4022822).writeName(login).writeInt(459842).writeInt(459835)
                                .writeName(Links.encode(value)).writeName(note).build());
                        // Slot 282 is incremented after a send; command 147 clears slot 524
                        // whenever 282 is non-zero.
                        Resources.increment(282, 1);
                        result = 0;
                    }
                    next = result;
                    break;
                }
            case 148:
                next = 0;
                break;
            case 149:
                next = 0;
                break;
            case 150:
                next = -1;
                break;
            case 151:
                next = Inputs.onCallChoice(choice);
                break;
            case 152:
                next = Inputs.onMapChoice(choice);
                break;
            case 153:
                next = Inputs.onServerSelect(data);
                break;
            case 154:
                {
                    Messages.confirm();
                    // Latitude and longitude come from Shell.lastY and Shell.lastX unless a valid
                    // fallback source replaces them, and the source is stopped after reading.
                    String name = Resources.getString(1196);
                    long latitude = Shell.lastY;
                    long longitude = Shell.lastX;
                    Sized source;
                    if ((source = Shell.fallback) != null && source.isValid()) {
                        latitude = source.latitude();
                        longitude = source.longitude();
                        source.stop();
                    }
                    String note = Resources.getString(1197);
                    // Nothing is recorded or sent without a name, but Shell.changed is set either
                    // way.
                    if (name != null) {
                        ContactView.history.addElement(new Object[]{name, new long[]{latitude, longitude}, note});
                    }
                    if (name != null) {
                        String owner = MathUtil.orEmpty(Resources.getString(223));
                        // The last written field is the hex of a hash over a second DataWriter
                        // holding the owner, a fixed int and the latitude. The note and the server
                        // from slot 267 are added only when present, the server only while flag
                        // 266 is set.
                        DataWriter writer = new DataWriter().writeInt(3150879).appendLongCode(15713).writeName(name).appendLongCode(4022822).num(latitude)
                                .appendLongCode(4023078).num(longitude).appendLongCode(4023334).writeName(owner).appendLongCode(4023590)
                                .writeName(new DataWriter().writeName(owner).writeInt(396407).num(latitude).hash().hex());
                        if (note != null) {
                            writer.appendLongCode(4023846).writeName(note);
                        }
                        String server;
                        if (Resources.getFlag(266) && MathUtil.hasText(server = Resources.getString(267))) {
                            writer.appendLongCode(4024102).writeName(server);
                        }
                        String message = writer.build();
                        new Task(16, message);
                    }
                    Shell.changed = true;
                    next = 0;
                    break;
                }
            case 155:
                {
                    // Each form item is matched by index to the feature at the same index.
                    // Unchecked features are joined with a '\0' after each one, stored as text in
                    // slot 264 and split again into Platform.disabledFeatures.
                    Vector features = Platform.featureList();
                    StringBuffer buffer = Buffers.newBuffer();
                    Vector items;
                    int count = (items = form.items).size();
                    for (int i = 0; i < count; i++) {
                        if (!(Boolean) ((Widgets) items.elementAt(i)).data) {
                            buffer.append(features.elementAt(i)).append('\0');
                        }
                    }
                    String disabled;
                    Platform.disabledFeatures = MathUtil.split(disabled = Buffers.finish(buffer), '\0');
                    Resources.setValue(264, (Object) disabled);
                    next = 0;
                    break;
                }
            case 156:
                next = GameTasks.buildGeoList();
                break;
            case 157:
                next = 0;
                break;
            case 158:
                next = Inputs.onModeChoice(choice);
                break;
            case 159:
                next = Inputs.onServerChoice(data);
                break;
            case 160:
                next = Keys.onTimerScreen();
                break;
            case 161:
                next = -1;
                break;
            case 162:
                next = Inputs.onDelayChoice(choice);
                break;
            case 163:
                next = Inputs.onNoticeDone();
                break;
            case 164:
                {
                    Messages.confirm();
                    String address;
                    // An incomplete address gets the token from string 671 at the index in slot
                    // 1416 appended. An address that is still invalid fails with 554.
                    if (!Links.isComplete(address = Links.address())) {
                        address = AppUtil.concat(address, MathUtil.token(671, Resources.getInt(1416)));
                    }
                    int result;
                    if (!Links.isValid(address)) {
                        result = Inputs.fail(554);
                    } else {
                        int index;
                        // The third text is string 1230 when slot 4221 is 0, and otherwise the
                        // element at that index of string 774 split on '\0'. The resulting order
                        // array goes to slot 1214, and next 13 dispatches command 13.
                        Object[] order = Messages.order(address, 0, MathUtil.orEmpty(Resources.getString(1236)),
                                MathUtil.orEmpty(Resources.getString(1227)),
                                0 == (index = Resources.getInt(4221)) ? MathUtil.orEmpty(Resources.getString(1230))
                                        : (String) MathUtil.split(Resources.getString(774), '\0').elementAt(index),
                                MathUtil.orEmpty(Resources.getString(1231)), MathUtil.orEmpty(Resources.getString(1241)),
                                MathUtil.orEmpty(Resources.getString(1242)), Resources.getInt(1431), Resources.getInt(1430),
                                Resources.getInt(1433), Resources.getInt(1423), Resources.getInt(1422),
                                Resources.getString(1283), Resources.getString(1284));
                        Resources.slots[1214] = order;
                        result = 13;
                    }
                    next = result;
                    break;
                }
            case 165:
                next = -1;
                break;
            case 166:
                next = Inputs.onSoundChoice(choice);
                break;
            case 167:
                next = Inputs.onVibraChoice(choice);
                break;
            case 168:
                next = Keys.onSettings(form);
                break;
            case 169:
                next = Keys.onTheme(data);
                break;
            case 170:
                next = Inputs.onSourcePick(data);
                break;
            case 171:
                next = Inputs.onNoticeClosed();
                break;
            case 172:
                next = Inputs.onOnlinePick(data);
                break;
            case 173:
                next = Inputs.takeOffline();
                break;
            case 174:
                next = 0;
                break;
            case 175:
                Messages.confirm();
                if (Resources.getFlag(280)) {
                    // GameTasks.sendMessage2 runs only when flag 280 is set; next is 0 either way.
                    GameTasks.sendMessage2();
                }
                next = 0;
                break;
            case 176:
                next = Inputs.onRangePick(data);
                break;
            case 177:
                next = Keys.onReset(choice);
                break;
            case 178:
                next = Inputs.onFinalChoice(choice);
                break;
            case 179:
                next = -1;
                break;
            case 180:
                next = -1;
                break;
            default:
                break;
        }
        // -1 stays on the screen, 12 goes back, 0 uses the screen's own soft key action.
        if (next != -1) {
            if (next == 12) {
                popScreen();
                return;
            }
            if (next != 0) {
                dispatch(next);
                return;
            }
            int action;
            // okAction 200 does nothing. 199 uses the choice as the command and any other value is
            // used as given; in both cases 12 pops and 0 does nothing. For example, okAction 199
            // with choice 12 pops, and okAction 5 dispatches command 5.
            if ((action = form.okAction) != 200) {
                int target;
                if ((target = action == 199 ? choice : action) == 12) {
                    popScreen();
                    return;
                }
                if (target != 0) {
                    dispatch(target);
                }
            }
        }
    }

    /**
     * Hands the engine of the most recently constructed dispatcher to Inputs. It needs a
     * dispatcher to have been created first, since it reads the static instance.
     */
    public static final void attachEngine() {
        Inputs.attach(instance.engine);
    }

    /**
     * Releases what the top screen holds and removes it from the screen stack.
     */
    public static final void popScreen() {
        // Cleanup is chosen by the id of ScreenStack.top() and runs before any removal, so each
        // case still sees the slots its screen used.
        Inputs.busy = true;
        switch (ScreenStack.top().id) {
            case 2:
                // Flag 71 takes the value of flag 218 before settings are applied, slot 1455 is
                // reset and the data is refreshed.
                Resources.setFlag(71, Resources.getFlag(218));
                Resources.settings().apply();
                Resources.setInt(1455, 0);
                Resources.refresh(true);
                break;
            case 6:
                // Session.running is cleared before Session.stop is called.
                Session.running = false;
                Session.stop();
                break;
            case 9:
                Inputs.clearTemp();
                break;
            case 14:
                Resources.clear(1229);
                break;
            case 19:
                Inputs.clearFields();
                break;
            case 21:
                {
                    int type;
                    // For type 1 accounts the six slots from 1250 to 1255 and flag 1434 are
                    // cleared, the values command 44 reads. Other types reset the loader state
                    // instead.
                    if ((type = Resources.currentAccount().type()) != 0 && type == 1) {
                        Resources.clear(1250);
                        Resources.clear(1251);
                        Resources.clear(1252);
                        Resources.clear(1253);
                        Resources.clear(1254);
                        Resources.clear(1255);
                        Resources.setInt(1434, 0);
                        break;
                    }
                    RemoteDataLoader.resetState();
                    break;
                }
            case 22:
                Inputs.clearFields();
                break;
            case 25:
                Resources.clear(1224);
                break;
            case 26:
                // Slot 4221 is written back into slot 72 when screen 26 closes.
                Resources.setInt(72, Resources.getInt(4221));
                break;
            case 36:
                Session.close();
                break;
            case 37:
                Resources.clear(1214);
                break;
            case 39:
                Resources.clear(1226);
                break;
            case 40:
                Resources.clear(1233);
                Resources.clear(1222);
                break;
            case 41:
                Resources.clear(1214);
                break;
            case 42:
                Resources.clear(1214);
                break;
            case 48:
                Resources.clear(1214);
                break;
            case 51:
                Resources.clear(1288);
                break;
            case 54:
                // Slots 1293 to 1295 are the inputs command 82 and advance case 54 read.
                Resources.clearRange(1293, 1295);
                break;
            case 59:
                Resources.clear(1227);
                Resources.clear(1228);
                // falls through
            case 180:
                // Screen 59 clears slots 1227 and 1228 and then, through the fall-through, slot
                // 1214 as screen 180 does.
                Resources.clear(1214);
                break;
            case 66:
                Resources.clear(1262);
                Resources.clearRange(1263, 1267);
                break;
            case 67:
                GameTasks.setPendingObject(null);
                break;
            case 68:
                Inputs.resetHost();
                break;
            case 69:
                Resources.clear(1238);
                break;
            case 70:
                Resources.clear(1249);
                break;
            case 72:
                Resources.clear(1214);
                break;
            case 73:
                Inputs.clearSearch();
                break;
            case 76:
                Links.close();
                break;
            case 78:
                Resources.clear(1214);
                break;
            case 81:
                Resources.clear(1214);
                break;
            case 82:
                Resources.clear(1214);
                break;
            case 85:
                // Contact.stop runs only when a current contact exists.
                if (Resources.currentContact() != null) {
                    Resources.currentContact().stop();
                }
                break;
            case 96:
                Resources.clear(1258);
                break;
            case 100:
                Resources.clear(1191);
                break;
            case 101:
                Resources.setInt(1384, 0);
                Resources.setInt(1419, 0);
                break;
            case 105:
                Links.close();
                break;
            case 108:
                Inputs.stopAlert();
                Resources.clear(1225);
                break;
            case 113:
                AppUtil.currentState = null;
                break;
            case 120:
                Resources.setInt(1384, 0);
                break;
            case 122:
                // The vector in slot 1234 is recycled before the slot is cleared, so the slot no
                // longer refers to it afterwards.
                Buffers.recycle(Resources.getVector(1234));
                Resources.clear(1234);
                break;
            case 138:
                Inputs.endSession();
                break;
            case 141:
                Resources.clear(1235);
                Resources.clear(1281);
                break;
            case 142:
                Resources.clear(1279);
                break;
            case 143:
                Resources.clear(1235);
                break;
            case 147:
                Inputs.clearTemp();
                break;
            case 154:
                Resources.clear(1196);
                Resources.clear(1197);
                break;
            case 156:
                // Screen 156 drops both GameTasks lists by setting them to null.
                GameTasks.entries = null;
                GameTasks.filterNames = null;
                break;
            case 164:
                Resources.clear(1235);
                Resources.clear(1236);
                Resources.clear(1227);
                // Screen 164 clears the order inputs in slots 1235, 1236 and 1227, zeroes 1416 and
                // 4221, and clears 1282 to 1284. Temporary input and the loader state are reset
                // after that.
                Resources.setInt(1416, 0);
                Resources.setInt(4221, 0);
                Resources.clearRange(1282, 1284);
                Inputs.clearTemp();
                RemoteDataLoader.resetState();
                break;
            case 168:
                Inputs.clearFields();
                break;
            case 176:
                Resources.clearRange(1199, 1201);
                break;
            case 179:
                Resources.clear(1227);
                break;
            default:
                break;
        }
        Vector screens;
        // The form removed is always the last element of the vector in slot 1215. Its extras and
        // items are recycled before removal.
        int last = (screens = Resources.getVector(1215)).size() - 1;
        Form form;
        Buffers.recycle((form = (Form) screens.elementAt(last)).extras);
        Buffers.recycle(form.items);
        screens.removeElementAt(last);
        // MathUtil.showTop receives the shortened vector after the removal.
        MathUtil.showTop(screens);
    }
}
