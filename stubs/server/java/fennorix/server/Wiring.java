/*
 * Stand-in for the marketplace's backend: binds the app's GraphQL schema (the same SDL file the
 * app's code generation reads) to the Store. Root fields (Services, Products, Users ...) are
 * namespaces; their fields (Get, Search, Create, Login ...) are operations of the Store; every
 * deeper field is read or computed from the row it belongs to.
 */
package fennorix.server;

import graphql.GraphQL;
import graphql.GraphQLContext;
import graphql.execution.CoercedVariables;
import graphql.language.BooleanValue;
import graphql.language.FloatValue;
import graphql.language.IntValue;
import graphql.language.StringValue;
import graphql.language.Value;
import graphql.schema.Coercing;
import graphql.schema.DataFetcher;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLOutputType;
import graphql.schema.GraphQLScalarType;
import graphql.schema.GraphQLType;
import graphql.schema.GraphQLTypeUtil;
import graphql.schema.idl.FieldWiringEnvironment;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.ScalarInfo;
import graphql.schema.idl.ScalarWiringEnvironment;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import graphql.schema.idl.WiringFactory;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

final class Wiring {
    /** The value of a root field: the namespace its operations belong to. */
    static final class Ns {
        final String name;

        Ns(String name) {
            this.name = name;
        }
    }

    /** Custom scalar Long: a 64-bit integer, read from numbers or numeric strings. */
    static final Coercing<Long, Long> LONG = new Coercing<Long, Long>() {
        @Override
        public Long serialize(Object v, GraphQLContext c, Locale l) {
            return Store.num(v);
        }

        @Override
        public Long parseValue(Object v, GraphQLContext c, Locale l) {
            return Store.num(v);
        }

        @Override
        public Long parseLiteral(Value<?> v, CoercedVariables vars, GraphQLContext c, Locale l) {
            Object x = literal(v);
            return x instanceof Double ? (Long) ((Double) x).longValue() : Store.num(x);
        }
    };

    /** Any other custom scalar: passed through as it is. */
    static final Coercing<Object, Object> ANY = new Coercing<Object, Object>() {
        @Override
        public Object serialize(Object v, GraphQLContext c, Locale l) {
            return v;
        }

        @Override
        public Object parseValue(Object v, GraphQLContext c, Locale l) {
            return v;
        }

        @Override
        public Object parseLiteral(Value<?> v, CoercedVariables vars, GraphQLContext c, Locale l) {
            return literal(v);
        }
    };

    private static Object literal(Value<?> v) {
        if (v instanceof IntValue) return ((IntValue) v).getValue().longValue();
        if (v instanceof FloatValue) return ((FloatValue) v).getValue().doubleValue();
        if (v instanceof StringValue) return ((StringValue) v).getValue();
        return v instanceof BooleanValue ? ((BooleanValue) v).isValue() : null;
    }

    static GraphQL build(String sdl, Store store) {
        DataFetcher<Object> fetcher = env -> {
            Object src = env.getSource();
            String name = env.getField().getName();
            Map<String, Object> caller = env.getGraphQlContext().getOrDefault("caller", Map.of());
            Object v;
            if (src instanceof Ns) {
                v = store.op(((Ns) src).name, name, env.getArguments(), (Long) caller.get("id"), (String) caller.get("upload"));
            } else if (src instanceof Map) {
                @SuppressWarnings("unchecked") Map<String, Object> row = (Map<String, Object>) src;
                v = store.field(row, name, (Long) caller.get("id"));
            } else {
                v = new Ns(name);
            }
            return adapt(v, env.getFieldType());
        };
        WiringFactory factory = new WiringFactory() {
            @Override
            public boolean providesScalar(ScalarWiringEnvironment env) {
                return !ScalarInfo.isGraphqlSpecifiedScalar(env.getScalarTypeDefinition().getName());
            }

            @Override
            public GraphQLScalarType getScalar(ScalarWiringEnvironment env) {
                String name = env.getScalarTypeDefinition().getName();
                return GraphQLScalarType.newScalar().name(name).coercing(name.equals("Long") ? LONG : ANY).build();
            }

            @Override
            public DataFetcher<?> getDefaultDataFetcher(FieldWiringEnvironment env) {
                return fetcher;
            }
        };
        return GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(sdl),
                RuntimeWiring.newRuntimeWiring().wiringFactory(factory).build())).build();
    }

    /**
     * Fits a value to the field's declared type: a single row becomes a one-row list where a list
     * is declared, a list becomes its first row where one object is, and a photo path string
     * becomes a {path} object.
     */
    static Object adapt(Object v, GraphQLOutputType type) {
        GraphQLType t = GraphQLTypeUtil.unwrapNonNull(type);
        if (t instanceof GraphQLList) {
            if (v == null) return null;
            GraphQLOutputType item = (GraphQLOutputType) ((GraphQLList) t).getWrappedType();
            return (v instanceof List ? (List<?>) v : List.of(v)).stream().map(x -> adapt(x, item)).collect(Collectors.toList());
        }
        if (v instanceof List) v = ((List<?>) v).isEmpty() ? null : ((List<?>) v).get(0);
        if (v instanceof String && t instanceof GraphQLObjectType) return Map.of("path", v);
        if (v instanceof Map && !(t instanceof GraphQLObjectType || t instanceof graphql.schema.GraphQLInterfaceType)) return null;
        return v;
    }

    private Wiring() {
    }
}
