// Runs Apollo's Java code generator (apollo-compiler 1.0.1) on the IR file that apollo-codegen
// wrote. Started by tools/graphql-codegen.sh as: java -cp <apollo-compiler class path>
// tools/graphql-codegen.java <ir.json> <output dir>
import com.apollographql.apollo.compiler.GraphQLCompiler;
import com.apollographql.apollo.compiler.NullableValueType;

import java.io.File;
import java.util.Collections;

public class GraphQLCodegen {
    public static void main(String[] args) {
        new GraphQLCompiler().write(new GraphQLCompiler.Arguments(new File(args[0]), new File(args[1]),
                Collections.singletonMap("Long", "java.lang.Long"), NullableValueType.ANNOTATED,
                true, false, false, null, false, false));
    }
}
