package ai.krr;

import inf.compilers.ExpressivenessException;
import inf.compilers.SyntaxAdaptable;
import inf.compilers.SyntaxAdaptor;

import java.io.IOException;
import java.io.Writer;

/**
 * A symbol that can be written in the syntax of a {@link SyntaxAdaptor}, such as {@link KifSymbolAdaptor}.
 */
public abstract class SyntaxAdaptableSymbol extends Symbol implements SyntaxAdaptable {

    public void write (Writer aWriter, SyntaxAdaptor aSyntaxAdaptor)
    throws ExpressivenessException, IOException {
        aSyntaxAdaptor.write(this, aWriter);
    }

    public void prettyPrint (int aCol, Writer aWriter, SyntaxAdaptor aSyntaxAdaptor)
    throws ExpressivenessException, IOException {
        aSyntaxAdaptor.prettyPrint(aCol, this, aWriter);
    }
}
