package android.support.v4.a;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Stand-in for the name under which the upgrade module calls the support library's
 * FragmentActivity: e() is its fragment manager, e().a() a transaction, a(int, i) an add and
 * a() the commit, e().a(int) the fragment in a container.
 */
public class j extends FragmentActivity {

    public final Manager e() {
        return new Manager(getSupportFragmentManager());
    }

    public static final class Manager {
        private final FragmentManager manager;

        Manager(FragmentManager manager) {
            this.manager = manager;
        }

        public Transaction a() {
            return new Transaction(manager.beginTransaction());
        }

        public i a(int containerId) {
            return (i) manager.findFragmentById(containerId);
        }
    }

    public static final class Transaction {
        private final FragmentTransaction transaction;

        Transaction(FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        public Transaction a(int containerId, i fragment) {
            transaction.add(containerId, fragment);
            return this;
        }

        public int a() {
            return transaction.commit();
        }
    }
}
