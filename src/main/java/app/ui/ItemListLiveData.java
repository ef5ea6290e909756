/*
 * A process-wide LiveData holding the list of menu sections that observers display. add posts the
 * list with a section appended unless an equal one is already in it, remove posts the list without
 * the section, and clear posts an empty list. Every change goes through postValue, which reaches
 * observers later on the main thread.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

public class ItemListLiveData extends MutableLiveData<ArrayList<MenuSection>> {

    /**
     * Created lazily by getInstance. clearInstance sets it to null, so the next getInstance
     * returns a new, empty object.
     */
    public static ItemListLiveData instance;

    /**
     * Collects sections added before the first posted list becomes the value. getValue stays null
     * until postValue applies, so without this list a second add in that gap would post a list
     * missing the first section.
     */
    private ArrayList<MenuSection> pendingSections;

    public static ItemListLiveData getInstance() {
        if (instance == null) {
            instance = new ItemListLiveData();
        }
        return instance;
    }

    public void add(MenuSection menuSection) {
        ArrayList menuSections;
        if (super.getValue() != null) {
            menuSections = super.getValue();
        } else {
            if (pendingSections == null) {
                pendingSections = new ArrayList<MenuSection>();
            }
            menuSections = pendingSections;
        }

        if(!menuSections.contains(menuSection)) {
            menuSections.add(menuSection);
        }

        super.postValue(menuSections);
    }

    public void remove(MenuSection menuSection) {
        ArrayList menuSections;
        if (super.getValue() != null) {
            menuSections = super.getValue();
        } else {
            menuSections = new ArrayList<MenuSection>();
        }

        // The current list is changed in place, so removing an unknown section still reposts the
        // same list.
        menuSections.remove(menuSection);

        super.postValue(menuSections);
    }

    public void clearInstance() {
        instance = null;
    }


    // A section is shown once added, and posting it again tells the observers it changed.

    public void setSection(MenuSection menuSection) {
        add(menuSection);
    }

    public void load(MenuSection menuSection) {
        add(menuSection);
    }

    public void select(MenuSection menuSection) {
        add(menuSection);
    }

    public void invalidate(MenuSection menuSection) {
        add(menuSection);
    }

    public void notifyChanged(MenuSection menuSection) {
        add(menuSection);
    }

    public void notifyUpdated(MenuSection menuSection) {
        add(menuSection);
    }

    public void postUpdate(MenuSection menuSection) {
        add(menuSection);
    }

    public void clear(MenuSection menuSection) {
        remove(menuSection);
    }

    public void clear() {
        super.postValue(new ArrayList<MenuSection>());
    }

    public void refresh() {
        super.postValue(super.getValue());
    }
}
