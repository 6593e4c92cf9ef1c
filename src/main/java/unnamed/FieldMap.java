/*
 * Collects a contact's or account's display text in a Hashtable under numbered keys, then renders
 * it into a Form. The constructors and static factories store the source Account, and the chained
 * with* setters all go through setField, so an empty value never overwrites a stored one. The
 * getters read text back; the display getters fall back from one field to another, for example
 * from 0 to 60, or from 1 and 2 to 0 and then 3. buildForm picks its layout by the source's class:
 * ServerAccount, ExtendedAccount or BasicAccount.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Every field sits under Keys.key(n), and key -2 holds the source Account. Because setField
 * stores only non-empty text, an unset or empty field reads back as null.
 */
public final class FieldMap extends Hashtable {
   /**
    * Hashtable rejects null values, so base.account must be non-null or this first put throws a
    * NullPointerException.
    */
   public FieldMap(final Contact base) {
      put(Keys.key(-2), base.account);
      setField(0, base.name);

      // Only the first matching subtype adds its extra field. RemoteContact text goes to field 3,
      // GroupContact text to field 2, and a LocalContact target to field 26.
      if (base instanceof RemoteContact) {
         setField(3, ((RemoteContact)base).description);
      } else if (base instanceof GroupContact) {
         // The GroupContact text goes through MathUtil.toStr before it is stored, so a non-String
         // text object still lands as field 2.
         withDescription(MathUtil.toStr(((GroupContact)base).text));
      } else if (base instanceof LocalContact) {
         setField(26, ((LocalContact)base).target);
      }
   }

   /**
    * With no source stored, getSource returns null, and buildForm then matches none of its
    * branches and adds no fields to the loaded form.
    */
   public FieldMap() { }

   /**
    * Backs both fromAttributes and fromCard, which store only the account and no text fields.
    */
   private FieldMap(final Account entry) {
      put(Keys.key(-2), entry);
   }

   public static final FieldMap fromAttributes(final Account entry) {
      return new FieldMap(entry);
   }

   public final boolean hasTarget() {
      // An instanceof test is already false for null, so a missing source counts as no BasicAccount here.
      if ((getText(26) != null) || (getSource() != null && getSource() instanceof BasicAccount)) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * isSimple is false whenever hasTarget is true, because both a field 26 value and a
    * BasicAccount source fail the checks below.
    */
   public final boolean isSimple() {
      // True only when there is no amount or price (field 60), no target (field 26), and the
      // source is neither an ExtendedAccount nor a BasicAccount.
      if ((getText(60) == null)
          && (getSource() == null || !(getSource() instanceof ExtendedAccount))
          && (getText(26) == null)
          && (getSource() == null || !(getSource() instanceof BasicAccount))) {
         return true;
      } else {
         return false;
      }
   }

   public static final FieldMap fromCard(final Account card) {
      return new FieldMap(card);
   }

   /**
    * Returns null for a map made with the no-argument constructor.
    */
   public final Account getSource() {
      return (Account)get(Keys.key(-2));
   }

   /**
    * Only works for keys that hold Strings; getText(-2) would throw a ClassCastException, because
    * key -2 holds the Account.
    */
   public final String getText(final int field) {
      return (String)get(Keys.key(field));
   }

   public final FieldMap withTitle(final String text) {
      return setField(-1, text);
   }

   /**
    * Returns this so calls can be chained; empty text leaves any earlier value in place, so a
    * field cannot be cleared through the setters.
    */
   private final FieldMap setField(final int field, final String text) {
      if (MathUtil.hasText(text)) {
         put(Keys.key(field), text);
      }

      return this;
   }

   public final FieldMap withName(final String text) {
      return setField(0, text);
   }

   public final FieldMap withSubtitle(final String subtitle) {
      return setField(1, subtitle);
   }

   public final FieldMap withDescription(final String description) {
      return setField(2, description);
   }

   public final FieldMap withNote(final String text) {
      return setField(3, text);
   }

   /**
    * Field 4 holds one day label at a time; withToday, withTomorrow and withDayOffset overwrite
    * each other.
    */
   public final FieldMap withToday() {
      return setField(4, Resources.getString(319));
   }

   public final FieldMap withTomorrow() {
      return setField(4, Resources.getString(320));
   }

   public final FieldMap withUrl(final String text) {
      return setField(6, text);
   }

   public final FieldMap withIcon(final String text) {
      return setField(9, text);
   }

   public final FieldMap withHint(final String text) {
      return setField(10, text);
   }

   public final FieldMap withLocale(final String text) {
      return setField(32, text);
   }

   public final FieldMap withZone(final String text) {
      return setField(33, text);
   }

   public final FieldMap withRegion(final String text) {
      return setField(34, text);
   }

   public final FieldMap withCountry(final String text) {
      return setField(35, text);
   }

   public final FieldMap withCity(final String text) {
      return setField(36, text);
   }

   public final FieldMap withStreet(final String text) {
      return setField(37, text);
   }

   public final FieldMap withPostcode(final String text) {
      return setField(8, text);
   }

   /**
    * Examples: 3 has residue 3 and gets style 323; 21 has residue 1 and gets 322; 12 falls in
    * 5..20 and gets 321; 25 has residue 5 and gets 321. Zero, negatives and anything from 100 up
    * take resource 324 with no number at all.
    */
   public final FieldMap withCount(final int count) {
      final int residue = count % 10;
      String formatted;

      // picks the plural suffix from the last digit; 5..20 always take the general form
      if ((count > 0) && (count < 100)) {
         if ((count >= 5) && (count <= 20)) {
            formatted = formatIndex(count, 321);
         } else {
            if (residue == 1) {
               formatted = formatIndex(count, 322);
            } else {
               if ((residue < 2) || (residue > 4)) {
                  formatted = formatIndex(count, 321);
               } else {
                  formatted = formatIndex(count, 323);
               }
            }
         }
      } else {
         formatted = Resources.getString(324);
      }

      return setField(5, formatted);
   }

   /**
    * Appends the resource text directly after the digits, with no separator added here, so any
    * spacing must come from the resource string.
    */
   private static final String formatIndex(final int index, final int style) {
         return Buffers.finish(
         Buffers.newBuffer().append(index).append(Resources.getString(style)));
   }

   /**
    * Offset 1 maps to withTomorrow and offset 2 to withToday. Every other value, including 0 and
    * negatives, stores resource 197069 in field 4.
    */
   public final FieldMap withDayOffset(final int offset) {
      if (offset == 1) {
         return withTomorrow();
      } else if (offset == 2) {
         return withToday();
      }

      return setField(4, Resources.getString(197069));
   }

   /**
    * A nonzero index from MathUtil.parseIndex is used as-is to pick from the resource 662 list, so
    * element 0 is never chosen here. A zero result leaves field 7 untouched. The list is recycled
    * only after the element has been read.
    */
   public final FieldMap withMonth(final String month) {
      int monthIndex;

      if ((monthIndex = MathUtil.parseIndex(month, 1, 12, 0)) != 0) {
         final Vector monthNames;

         setField(7, (String)(monthNames = MathUtil.toVector(Resources.getString(662))).elementAt(monthIndex));
         Buffers.recycle(monthNames);
      }

      return this;
   }

   public final FieldMap withPhoneLabel(final String label) {
      return setField(50, label);
   }

   public final FieldMap withPhoneNumber(final String number) {
      return setField(51, number);
   }

   public final FieldMap withEmailLabel(final String label) {
      return setField(52, label);
   }

   public final FieldMap withEmailAddress(final String address) {
      return setField(53, address);
   }

   /**
    * withAmount and withPrice share field 60, so the later non-empty call wins. isSimple,
    * getDescription, getDisplayTitle and buildForm all read field 60.
    */
   public final FieldMap withAmount(final int amount) {
         return setField(60, AppUtil.share(Integer.toString(amount)));
   }

   public final FieldMap withPrice(final String price) {
      return setField(60, price);
   }

   public final FieldMap withQuantity(final int quantity) {
         return setField(61, AppUtil.share(Integer.toString(quantity)));
   }

   private final String getFormatted(final int field) {
      return MathUtil.orEmpty(getText(field));
   }

   /**
    * Reads field 0, which the constructor and withName write.
    */
   public final String getTitle() {
      return getFormatted(0);
   }

   /**
    * Reads field 1, which withSubtitle writes.
    */
   public final String getName() {
      return getFormatted(1);
   }

   /**
    * Reads field 2, which withDescription and the GroupContact constructor path write.
    */
   public final String getSubtitle() {
      return getFormatted(2);
   }

   /**
    * Uses field 3 (withNote, or a RemoteContact description) when set, and otherwise field 60
    * passed through MathUtil.orEmpty.
    */
   public final String getDescription() {
      String desc;

      if ((desc = getText(3)) != null) {
         return desc;
      } else {
         return getFormatted(60);
      }
   }

   /**
    * When the trimmed field 0 is empty, this returns the raw field 60, which can be null, unlike
    * getTitle.
    */
   public final String getDisplayTitle() {
      final String trimmed;

      if (AppUtil.isEmpty(trimmed = MathUtil.trim((getFormatted(0))))) {
         return getText(60);
      }

      return trimmed;
   }

   /**
    * Builds the name from the lowered field 1 joined to the trimmed field 2. Only if that is empty
    * is field 0 read, and it is returned untrimmed. getDescription is the last fallback, used only
    * when field 0 is also null.
    */
   public final String getDisplayName() {
      String trimmed;

      if (AppUtil.isEmpty(trimmed = MathUtil.trim(AppUtil.concat(MathUtil.lower(getFormatted(1)), MathUtil.trim(getFormatted(2))))) && null == (trimmed = getText(0))) {
         return getDescription();
      }

      return trimmed;
   }

   public final Form buildForm(final int title) {
      final Account source = getSource();
      final Form form = ScreenStack.load(title);
      final Vector fields;
      // The label list from resource 313 is recycled before returning, so neither fields nor its
      // elements may be kept past this method.
      final int count = (fields = MathUtil.toVector(Resources.getString(313))).size();

      if (source instanceof ServerAccount) {
         // The RemoteContact is looked up by the text of field 3. A null result selects the joined notes
         // for field 10 instead of link.format().
         final RemoteContact link = (RemoteContact)source.lookup(getText(3));

         // Field i takes its label from list element i. The catch below means an exception while
         // building one field skips only that field.
         for (int i = 0; i < count; i++) {
            try {
               final String field = (String)fields.elementAt(i);
               final String label = Buffers.finish(Buffers.newBuffer().append(field));
               final String text;

               if (null != (text = getText(i))) {
                  if (i == 6) {
                     final String day;

                     // reorders a yyyy-mm-dd value into dd/mm/yyyy
                     form.addField(label, Buffers.finish(Buffers.newBuffer().append(day = AppUtil.substringInterned(text, 8, 10)).append('/').append(AppUtil.substringInterned(text, 5, 7)).append('/').append(AppUtil.prefixInterned(text, 4))));
                  } else {
                     // The break ends the loop at field 10 only when field 10 has text. Otherwise
                     // the loop goes on to the later fields up to count. With no link, the value
                     // joins parseIndex of the text with field 12 (setPrimaryNote), and field 13
                     // (setSecondaryNote) becomes the widget text.
                     if (i == 10) {
                        form.add(Widgets.create().withLabel(label, 0, 6).withValue(link == null ? Inputs.join(MathUtil.parseIndex(text, 0, 4, 0), MathUtil.orEmpty(getText(12))) : link.format()).withText(MathUtil.orEmpty(getText(13))));

                        break;
                     }

                     // Field 9 is unquoted and converted by MathUtil.toDate; every other field is
                     // shown as stored.
                     form.addField(label, i == 9 ? MathUtil.toDate(MathUtil.unquote(text)) : text);
                  }
               }
            } catch (final Throwable ignored) {
            }
         }

         if (link != null) {
            final String mimeType;
            final int code;
            final StringBuffer info;
            int start;
            int end;

            // The first match wins, so the order of these tests fixes the result when a type
            // matches more than one code. Code 890 marks a type that matched none of them.
            if (Buffers.matches(mimeType = MathUtil.orEmpty(link.mimeType), 883)) {
               code = 892;
            } else {
               if (Buffers.matches(mimeType, 882)) {
                  code = 891;
               } else if (Buffers.matches(mimeType, 885)) {
                  code = 893;
               } else {
                  if (Buffers.matches(mimeType, 884)) {
                     code = 894;
                  } else if (Buffers.matches(mimeType, 886)) {
                     code = 895;
                  } else {
                     if (Buffers.matches(mimeType, 887)) {
                        code = 896;
                     } else if (Buffers.matches(mimeType, 888)) {
                        code = 897;
                     } else if (Buffers.matches(mimeType, 889)) {
                        code = 898;
                     } else {
                        code = 890;
                     }
                  }
               }
            }

            info = Buffers.newBuffer();

            // unknown types: take the quoted value that follows the matched key
            if (code == 890) {
               // The value is read from start + 8 up to the next quote found from start + 9.
               // Nothing is appended if the key or the closing quote is missing.
               if ((start = Resources.findKey(mimeType, 2467256188365532259L)) >= 0) {
                  if ((end = mimeType.indexOf('"', start + 8 + 1)) >= 0) {
                     info.append(AppUtil.substringInterned(mimeType, start + 8, end));
                  }
               }
            } else {
               info.append(Resources.getString(code));
            }

            // The second quoted value is added only when the first one, at offset 10, was found.
            // It is then joined after a '.'.
            if ((start = Resources.indexOfCode(mimeType, 899)) >= 0) {
               if ((end = mimeType.indexOf('"', start + 10 + 1)) >= 0) {
                  info.append(Resources.getString(900))
                  .append(AppUtil.substringInterned(mimeType, start + 10, end));

                  if ((start = Resources.indexOfCode(mimeType, 528244)) >= 0) {
                     if ((end = mimeType.indexOf('"', start + 8 + 1)) >= 0) {
                        info.append('.').append(AppUtil.substringInterned(mimeType, start + 8, end));
                     }
                  }
               }
            }

            final String details;

            // The details widget is added only if some text was gathered.
            if (MathUtil.hasText(details = Buffers.finish(info))) {
               final Widgets widget = Widgets.create().withLabel(Resources.getString(318), 0, 6);
               final String rawType;
               final int style;

               // This repeats the match order above but reads the raw mimeType, so null gives
               // style -1 without any matching. Codes 887 and 888 share style 359.
               if ((rawType = link.mimeType) != null) {
                  if (Buffers.matches(rawType, 883)) {
                     style = 357;
                  } else if (Buffers.matches(rawType, 882)) {
                     style = 317;
                  } else if (Buffers.matches(rawType, 885)) {
                     style = 355;
                  } else if (Buffers.matches(rawType, 884)) {
                     style = 356;
                  } else if (Buffers.matches(rawType, 886)) {
                     style = 358;
                  } else if (Buffers.matches(rawType, 887)) {
                     style = 359;
                  } else if (Buffers.matches(rawType, 888)) {
                     style = 359;
                  } else if (Buffers.matches(rawType, 889)) {
                     style = 307;
                  } else {
                     style = -1;
                  }
               } else {
                  style = -1;
               }

               form.add(widget.withStyle(style).withText(details));
            }

            String content;

            // Label, address and summary each add a widget only when their text is non-empty.
            if (MathUtil.hasText(content = link.label)) {
               form.add(Widgets.create().withLabel(Resources.getString(325), 0, 6).withStyle(242).withText(content));
            }

            if (MathUtil.hasText(content = link.address)) {
               form.add(Widgets.create().withLabel(Resources.getString(326), 0, 6).withStyle(2).withText(content));
            }

            if (MathUtil.hasText(content = link.summary())) {
               form.add(Widgets.create().withLabel(Resources.getString(327), 0, 6).withStyle(365).withText(content));
            }
         }
      } else {
         String text;

         // Field 60 is listed first, then fields 0 to 4 with list labels, then fields 5, 32, 37
         // and 36 with fixed resource labels.
         if (source instanceof ExtendedAccount) {
            if (null != (text = getText(60))) {
               form.addField(MathUtil.lower(Resources.getString(263373)), text);
            }

            // If the label list has fewer than five elements, elementAt throws and the catch skips
            // that field.
            for (int i = 0; i < 5; i++) {
               try {
                  if (null != (text = getText(i))) {
                     form.addField(Buffers.finish(Buffers.newBuffer().append(fields.elementAt(i))), text);
                  }
               } catch (final Throwable ignored) {
               }
            }

            if (null != (text = getText(5))) {
               form.addField(Resources.getString(316), text);
            }

            if (null != (text = getText(32))) {
               form.addField(Resources.getString(314), text);
            }

            if (null != (text = getText(37))) {
               form.addField(Resources.getString(315), text);
            }

            if (null != (text = getText(36))) {
               form.addField(Resources.getString(317), text);
            }
         } else if (source instanceof BasicAccount) {
            final Image image;

            // Nothing in this class stores key 25, so the Image must be put into the map directly
            // by a caller.
            if ((image = (Image)get(Keys.key(25))) != null) {
               form.add(Widgets.fromImage(new ImageItem(image)));
            }

            // The label is field 24 (withImageId) passed through MathUtil.toStr, and the value is
            // field 0 or its orEmpty result.
            form.addField(MathUtil.toStr((Object)getText(24)), getFormatted(0), 0);
            form.addField(Resources.getString(263383), getText(26), 0);

            // Field 11, from withCaption or withFootnote, is appended as a bare string item with
            // no label.
            if (null != (text = getText(11))) {
               form.add(text);
            }
         }
      }

      Buffers.recycle(fields);

      return form;
   }

   /**
    * Fields 12 and 13 are read only by the field 10 widget in the ServerAccount branch of
    * buildForm.
    */
   public final void setPrimaryNote(final String note) {
      setField(12, note);
   }

   public final void setSecondaryNote(final String note) {
      setField(13, note);
   }

   /**
    * withCaption and withFootnote share field 11, so the later non-empty call wins.
    */
   public final FieldMap withCaption(final String caption) {
      return setField(11, caption);
   }

   public final FieldMap withFootnote(final String footnote) {
      return setField(11, footnote);
   }

   public final FieldMap withImageId(final int imageId) {
      // Field 24 supplies the label of the name row in the BasicAccount branch of buildForm.
      return setField(24, AppUtil.share(Integer.toString(imageId)));
   }
}
