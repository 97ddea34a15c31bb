package brivario.project.rentalhouse.app.widgets.phoneContact;

import java.util.Comparator;

/**
 * Orders contacts by their sort letter, "#" last; contacts under the same letter by the pinyin of
 * their names.
 */
public class PinyinComparator implements Comparator<ContactModel> {

    @Override
    public int compare(ContactModel o1, ContactModel o2) {
        String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
        String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
        if (!l1.equals(l2)) {
            if ("#".equals(l1)) return 1;
            if ("#".equals(l2)) return -1;
            return l1.compareTo(l2);
        }
        CharacterParser parser = CharacterParser.getInstance();
        return parser.getSelling(o1.getContactName()).compareTo(parser.getSelling(o2.getContactName()));
    }
}
