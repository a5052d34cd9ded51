/*
 * Runs a numbered-choice text menu on standard input and output. Items pair a choice string with
 * an action, and duplicate choices are not allowed. doMenu prints the title and items, reads a
 * trimmed line and runs the matching action. doMenuLoop repeats doMenu until a temporary exit item
 * is chosen or input ends, then removes that exit item. All menus share one static reader over
 * System.in, so buffered input carries over between menus.
 */
package com.lordetor.utils.misc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConsoleMenu {
        
        /**
         * One menu entry; toString gives the "choice - prompt" line that print_menu shows.
         */
        static class MenuItem
        {
                public final String choice;
                public final String prompt;
                public final IMenuAction action;
                
                @Override
                public String toString()
                {
                	return String.format("%1$s - %2$s", choice, prompt);
                }
                
                public MenuItem(final String choice, final String prompt, final IMenuAction action) {
                        this.choice = choice;
                        this.prompt = prompt;
                        this.action = action;
                }
        }
                
        public interface IMenuAction {
                public void select(String choice);
        }
        
        private static final BufferedReader keyboard = new BufferedReader(new InputStreamReader(System.in));
        /**
         * Items are kept in insertion order, which is the order print_menu lists them in.
         */
        private Vector<MenuItem> menu = new Vector<MenuItem>();
        private String title;
        
        public final String getTitle()
        { return title; }
        public final void setTitle(String title) 
        { this.title = title; }
                
        
        public ConsoleMenu(final String title)
        {
                this.title = title;
        }
        
        /**
         * duplicate choice isn't allowed
         * @param choice
         * @param prompt
         * @param action
         */
        public boolean addItem(final String choice, final String prompt, IMenuAction action)
        {
                // A null choice is refused, and so is one that equals an existing choice; the
                // boolean tells the caller whether the item was added.
                if (choice == null) {
                        return false;
                }
                for (int i = 0; i < menu.size(); ++i) {
                        if (menu.get(i).choice.equals(choice))
                                return false;
                }
                menu.add(new MenuItem(choice, prompt, action));
                return true;
        }
        public void remove(final String choice)
        {
                // Only the first item whose choice matches is removed; if none matches, the menu
                // is left as it is.
                for (int i = 0; i < menu.size(); ++i) {
                        if (menu.get(i).choice.equals(choice)) {
                                menu.remove(i);
                                return;
                        }
                }
                
        }
        public void doMenuLoop(final String exit_choice, final String exit_prompt)
        {
        	// The exit action runs inside the anonymous class, so the loop flag lives in a final
        	// holder object that the action can change.
        	final AtomicBoolean cont = new AtomicBoolean(true);
        	addItem(exit_choice, exit_prompt, new IMenuAction(){
				@Override
				public void select(String choice) {
					cont.set(false);
				}});
        	// The loop stops when the exit action clears the flag, or when doMenu reports that
        	// input has ended.
        	while( cont.get() )
        	{
        		if (!doMenu())
        			break;
        	}
        	// The exit item is removed again, so the menu is left with only the caller's items
        	// once the loop returns.
        	remove(exit_choice);
        }
        /**
         * @return false when the input has ended
         */
        public boolean doMenu()
        {
                // Prints the menu and asks again on empty or unknown input, and returns after one
                // action has run.
                while(true) {
                        print_menu();
                        String ret = getInput("Enter Your choice");
                        // A null line means end of input or a read error, so the caller gets
                        // false.
                        if (ret == null)
                                return false;
                        // An empty line is not reported as invalid; the menu is just printed
                        // again.
                        if (ret.length() == 0)
                                continue;
                        MenuItem item = getItem(ret);
                        if (item != null) {
                                item.action.select(ret);
                                break;
                        }
                        System.out.println("Invalid menu choice!");
                }
                return true;
        }
        public boolean isEmpty()
        {
                return menu.isEmpty();
        }
        /**
         * Matching is exact and case-sensitive on the trimmed input.
         */
        private MenuItem getItem(final String choice)
        {
                for (int i = 0; i < menu.size(); ++i) {
                        if (menu.get(i).choice.equals(choice))
                                return menu.get(i);
                }
                return null;
        }
        private void print_menu()
        {
        	System.out.println(String.format("\n%1$s:", this.title));
        	for(int k = 0; k < menu.size(); k++ )
        	{
        		System.out.println(menu.get(k).toString());
        	}
        }
        
        /**
         * Returns the line with surrounding whitespace removed, or null at end of input or on an
         * IOException.
         */
        public static String  getInput(final String prompt)
        {
                System.out.print(prompt + ":");
                try
                {
                        String s = keyboard.readLine();
                        return s == null ? null : s.trim();
                }
                catch(IOException ioexception)
                {
                        return null;
                }
        }
}
