/*
 * Holds an immutable pair: an oaid string and a flag saying whether the device may support it,
 * with a toString that shows both.
 */
package com.bytedance.bdinstall;

public interface OaidProvider {

    final class OaidInfo {

        public final String oaid;

        public final boolean maySupport;

        public OaidInfo(String oaid, boolean maySupport) {
            this.oaid = oaid;
            this.maySupport = maySupport;
        }

        @Override
        public String toString() {
            // For example, oaid "abc" with maySupport true renders as Oaid{id='abc',
            // maySupport=true}; a null oaid prints as 'null' inside the quotes.
            return "Oaid{"
                    + "id='"
                    + oaid
                    + '\''
                    + ", maySupport="
                    + maySupport
                    + '}';
        }
    }
}
